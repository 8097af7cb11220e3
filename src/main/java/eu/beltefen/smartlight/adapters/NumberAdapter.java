/*
 * Feeds a wheel picker the numbers 0 to 99 as strings. In LIGHT mode index 0 shows the localized
 * "all" string instead of "0", and indexOf maps that string back to 0.
 */
package eu.beltefen.smartlight.adapters;

import android.content.Context;

import com.contrarywind.adapter.WheelAdapter;

import eu.beltefen.smartlight.R;

public class NumberAdapter implements WheelAdapter<String> {

    public static final int GROUP =0;
    public static final int LIGHT =1;
    private Context context;
    private int type;
    
    public NumberAdapter(Context context,int type) {
        super();
        this.type=type;
        this.context=context;
    }

    @Override
    public String getItem(int index) {
        if(index==0&&type== LIGHT){
            return context.getString(R.string.all);
        }else{
            return String.valueOf(index);
        }
    }

    /**
     * Changing the type does not refresh the wheel by itself; with GROUP, index 0 shows "0".
     */
    public void setType(int type){
        this.type=type;
    }

    @Override
    public int getItemsCount() {
        return 100;
    }

    @Override
    public int indexOf(String o) {
        if(context.getString(R.string.all).equals(o)){
            return 0;
        }else{
            // Any text that is neither the "all" string nor a whole number makes Integer.valueOf
            // throw NumberFormatException.
            return Integer.valueOf(o);
        }
    }
}
