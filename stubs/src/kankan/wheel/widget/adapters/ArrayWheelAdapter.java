// Stand-in for the kankan android-wheel widget (kankan.wheel.widget.adapters.ArrayWheelAdapter): the items of a wheel.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> {
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    /** 空位返回 null */
    public CharSequence getItemText(int index) {
        // A bad index throws here, unlike kankan's null.
        T item = items[index];
        return item == null ? null : item.toString();
    }
}
