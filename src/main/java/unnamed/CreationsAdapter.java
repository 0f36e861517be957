/*
 * Shows saved images as RecyclerView rows, one per path string, each with the image and share,
 * delete, WhatsApp and Facebook buttons. The adapter takes no action on a tap itself. Every click
 * passes the row's bound position to the CreationActionListener given at construction, and that
 * listener decides what happens. The adapter keeps a reference to the caller's path list rather
 * than a copy, so the row count and contents follow that list once the adapter is notified of a
 * change.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import branonia.cutecatphoto.catphotoframe.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CreationsAdapter extends RecyclerView.Adapter
{
    private static long MEGABYTE = 1024 * 1024;
    private static long KILOBYTE = 1024;
    private static DecimalFormat sizeFormat = new DecimalFormat( "#.##" );

    Context context;
    CreationActionListener listener;
    ArrayList<String> items = new ArrayList<>();
    ArrayList<String> imagePaths;
    SparseBooleanArray selectedItems;

    /**
     * Each callback receives the position the row was bound with, which indexes the caller's
     * imagePaths list.
     */
    public interface CreationActionListener
    {
        void    onImageClick( int position );
        void    onShare( int position );
        void    onDelete( int position );
        void    onWhatsapp( int position );
        void    onFacebook( int position );
    }

    public class CreationViewHolder extends RecyclerView.ViewHolder
    {
        ImageView image, shareButton, deleteButton, facebookButton, whatsappButton;

        public CreationViewHolder( View itemView )
        {
            super( itemView );

            image = itemView.findViewById( R.id.iv_creationimage );
            shareButton = itemView.findViewById( R.id.imgShare );
            deleteButton = itemView.findViewById( R.id.imgDelete );
            facebookButton = itemView.findViewById( R.id.facebook );
            whatsappButton = itemView.findViewById( R.id.whatsapp );
        }
    }

    public CreationsAdapter( Context context, CreationActionListener listener, ArrayList<String> imagePaths )
    {
        this.context = context;
        this.listener = listener;
        this.imagePaths = imagePaths;
        this.selectedItems = new SparseBooleanArray( items.size() );
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
    {
        return createCreationViewHolder( parent, viewType );
    }

    public CreationViewHolder createCreationViewHolder( ViewGroup parent, int viewType )
    {
        // Inflating with the parent's context applies its theme; attachToRoot is false because
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate( R.layout.mycreation_item, parent, false );
        return new CreationViewHolder( view );
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position )
    {
        bindViewHolder( (CreationViewHolder) holder, position );
    }

    public void bindViewHolder( final CreationViewHolder holder, final int position )
    {
        // setImageURI decodes the image synchronously on the UI thread during binding. A path
        // string without a scheme is loaded by ImageView as a file path.
        holder.image.setImageURI(Uri.parse(imagePaths.get(position)));
        // The five listeners are replaced on every bind and capture that bind's position. After an
        // item is inserted or removed, rows must be rebound before clicks report the new
        // positions.
        holder.image.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                listener.onImageClick( position );
            }
        });

        holder.shareButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                listener.onShare( position );
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onDelete( position );
            }
        });

        holder.whatsappButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onWhatsapp(position);
            }
        });

        holder.facebookButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onFacebook(position);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        // The row count tracks the caller's list directly, so removing a path there needs a notify
        // call on this adapter before layout.
        return imagePaths.size();
    }
}
