/*
 * Wheel adapter backed by an array, showing each element's text in a centered white TextView.
 * getItem builds a view only when no recycled one is passed in, and tags it with a holder so a
 * reused view's TextView is reached without another lookup. It then fills the view through
 * getItemText, which maps an index to the element's text.
 */
package com.google.wheel.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    private Context context;
    private T items[];

    public ArrayWheelAdapter(Context context, T items[]) {
        super(context);
        this.context = context;
        this.items = items;
    }
    
    public View getItem(int index, View cachedView, ViewGroup parent) {
        if (cachedView == null) {
            TextView view = new TextView(context);
            view.setTextColor(Color.WHITE);
            view.setTextSize(22f);
            view.setGravity(Gravity.CENTER);
            cachedView = view;
            
            ViewHolder holder = new ViewHolder();
            holder.text = (TextView) cachedView;
            cachedView.setTag(holder);
        }
        CharSequence item = getItemText(index);
        // A recycled view passed in must carry the ViewHolder tag that views built here get, or
        // the cast and the text update cannot succeed.
        ViewHolder holder = (ViewHolder)cachedView.getTag();
        holder.text.setText(item);
        
        return cachedView;
    }
    
    public int getItemsCount() {
        return items.length;
    }
    
    public CharSequence getItemText(int index) {
        CharSequence item = null;
        
        // Indices outside 0 to length-1 return null instead of throwing; for example, index 3 on a
        // three-element array yields null.
        if (index >= 0 && index < items.length) {
            T currentItem = items[index];
            // A CharSequence element is shown as is; any other element is shown through its
            // toString.
            if (currentItem instanceof CharSequence) {
                item = (CharSequence) currentItem;
            } else {
                item = currentItem.toString();
            }
        }
        return item;
    }
    
    private class ViewHolder {
        TextView text;
    }

}
