/*
 * Shows the gels of a GelList as cards in a RecyclerView, highlights the selected one and reports
 * clicks by gel index. The selection is kept in mSelectedPosition. A click repaints the old and
 * new card with the SELECTED_STATUS_CHANGED payload, so the payload bind only recolors them, while
 * a full bind also sets the name and color tint. SPAN_COUNT is 0, so adapter positions and gel
 * indexes are the same number. Padding holders are built only for the PADDING type, which
 * getItemViewType gives only to positions outside the item range.
 */
package eu.beltefen.smartlight.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import eu.beltefen.smartlight.R;
import eu.beltefen.smartlight.entity.GelList;

import java.util.ArrayList;
import java.util.List;

public class GelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * PADDING and ITEM are the two view types returned by getItemViewType and checked in
     * onCreateViewHolder.
     */
    private static int PADDING=0;
    private static int ITEM=1;
    /**
     * Payload sent with notifyItemChanged so the payload bind can tell a selection change from
     * other updates.
     */
    private static int SELECTED_STATUS_CHANGED=100;
    /**
     * Offset added to an adapter position to get the gel index; at 0 the two are equal.
     */
    private static final int SPAN_COUNT=0;
    /**
     * Static, so every GelAdapter shares it; the constructor adds the payload only while the list
     * is empty, so it holds one entry however many adapters are built.
     */
    private static List<Object> PARAMS=new ArrayList<>();
    /**
     * Starts at 0, so the first gel is highlighted before any click; the -1 checks treat -1 as
     * having no previous card to repaint.
     */
    private int mSelectedPosition;
    private GelList mGelList;
    private OnGelItemClickListener itemClickListener;

    public GelAdapter(Context context,OnGelItemClickListener listener){
        super();
        mSelectedPosition=0;
        if(PARAMS.isEmpty()){
            PARAMS.add(SELECTED_STATUS_CHANGED);
        }
        mGelList=new GelList(context);
        itemClickListener=listener;
    }

    @Override
    public int getItemCount() {
        return mGelList.getGelItemCount()+SPAN_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // Example with 10 gels: positions 0 to 9 give ITEM, while -1 or 10 would give PADDING.
        if(position>=0&&position<getItemCount()+SPAN_COUNT){
            type=ITEM;
        }else{
            type=PADDING;
        }
        return type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType==PADDING){
            View rootView= LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_gel_padding,parent,false);
            return new PaddingHolder(rootView);
        }else{
            View rootView= LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_gel,parent,false);
            return new GelHolder(rootView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The selected card gets a blue background with white text, the others a dark background
        // with blue text; the payload bind uses the same colors.
        if(getItemViewType(position)==ITEM){
            int index=position+SPAN_COUNT;
            GelHolder gelHolder=(GelHolder)holder;
            if(position==mSelectedPosition){
                gelHolder.root.setCardBackgroundColor(Color.rgb(52,152,222));
                gelHolder.nameView.setTextColor(Color.WHITE);
            }else{
                gelHolder.root.setCardBackgroundColor(Color.rgb(37,37,39));
                gelHolder.nameView.setTextColor(Color.rgb(52,152,222));
            }
            gelHolder.nameView.setText(mGelList.getGelName(index));
            ColorStateList colorState=ColorStateList.valueOf(mGelList.getGelColorInt(index));
            gelHolder.colorView.setBackgroundTintList(colorState);
        }else{
            // A negative position shows only the top padding view; a position past the end shows
            // only the bottom one.
            if(position<0){
                PaddingHolder paddingHolder=(PaddingHolder)holder;
                paddingHolder.top.setVisibility(View.VISIBLE);
                paddingHolder.bottom.setVisibility(View.GONE);
            }else{
                PaddingHolder paddingHolder=(PaddingHolder)holder;
                paddingHolder.top.setVisibility(View.GONE);
                paddingHolder.bottom.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Recolors only when the first payload is the selection marker, leaving the name and tint
        // as bound before. An empty payload list or any other first payload falls back to the full
        // bind. The cast expects the first payload to be an Integer.
        if(position>-1&&!payloads.isEmpty()&&(int)payloads.get(0)==SELECTED_STATUS_CHANGED){
            GelHolder gelHolder=(GelHolder)holder;
            if(position==mSelectedPosition){
                gelHolder.root.setCardBackgroundColor(Color.rgb(52,152,222));
                gelHolder.nameView.setTextColor(Color.WHITE);
            }else{
                gelHolder.root.setCardBackgroundColor(Color.rgb(37,37,39));
                gelHolder.nameView.setTextColor(Color.rgb(52,152,222));
            }
        }else{
            onBindViewHolder(holder,position);
        }
    }


    class GelHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private View colorView;
        private CardView root;

        GelHolder(@NonNull View view){
            super(view);

            nameView=view.findViewById(R.id.gel_name);
            colorView=view.findViewById(R.id.gel_color);
            root=view.findViewById(R.id.gel_card_root);

            ConstraintLayout gelLayout=view.findViewById(R.id.gel_layout);
            gelLayout.setOnClickListener(item->{
                // The old card is repainted first so it loses its highlight once the selection
                // moves.
                int lastSelectedPosition=mSelectedPosition;
                if(lastSelectedPosition!=-1){
                    notifyItemChanged(lastSelectedPosition,SELECTED_STATUS_CHANGED);
                }
                // getAdapterPosition returns RecyclerView.NO_POSITION, which is -1, when the
                // holder has no current position; the -1 check above then skips repainting on the
                // next click.
                mSelectedPosition=getAdapterPosition();
                notifyItemChanged(mSelectedPosition,SELECTED_STATUS_CHANGED);
                if(itemClickListener!=null){
                    // The listener receives the gel index, which is the position plus SPAN_COUNT.
                    itemClickListener.onClick(mSelectedPosition+SPAN_COUNT);
                }
            });
        }
    }


    class PaddingHolder extends RecyclerView.ViewHolder {

        private View top;
        private View bottom;

        PaddingHolder(@NonNull View view){
            super(view);
            top=view.findViewById(R.id.gel_top_padding);
            bottom=view.findViewById(R.id.gel_bottom_padding);
        }
    }

    public interface OnGelItemClickListener {
        void onClick(int position);
    }

    public int getSelectedGelNum(){
        return mSelectedPosition+SPAN_COUNT;
    }

    /**
     * Selection goes back to the first gel; the old card and the first are refreshed.
     */
    public void resetSelectedItem(){
        int lastPosition=mSelectedPosition;
        mSelectedPosition=0;
        if(lastPosition!=-1){
            // Notified without a payload, so these cards go through the full bind and also redraw
            // the name and tint.
            notifyItemChanged(lastPosition);
        }
        notifyItemChanged(mSelectedPosition);
    }
}
