/*
 * Fills list rows of any item class by reflection. The constructor scans the class's public
 * methods once for ViewEvent-annotated getters. getView, on a new row, looks up each annotated
 * view id and stores the found views as the row's tag, so reused rows skip the lookups. Each bind
 * calls the getters on the item, writes their values as text and sets click handlers that report
 * to the action listener.
 */
package com.pelvafen.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvafen.app.ui.ClubScreen;
import com.pelvafen.app.utils.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter for any item class: each row is inflated from one layout, and every getter of
 * the class annotated with {@link ViewEvent} fills the TextView whose id the annotation names.
 * Views of getters marked enabled pass their clicks to the {@link ItemActionListener}.
 *
 * @param <T> type of the items shown.
 */
public class ItemContainer<T> extends BaseAdapter {

    private final LayoutInflater inflater;
    private final int layoutRes;
    private final List<T> items;
    private final List<AnnotatedMethod> methods = new ArrayList<AnnotatedMethod>();
    private ItemActionListener<T> actionListener;

    public ItemContainer(ClubScreen screen, int layoutRes, Class<T> itemClass, List<T> items) {
        this.inflater = (LayoutInflater) screen.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutRes = layoutRes;
        this.items = items;
        // getMethods returns public methods only, inherited ones included, so non-public annotated
        // getters are never bound.
        for (Method method : itemClass.getMethods()) {
            ViewEvent annotation = method.getAnnotation(ViewEvent.class);
            // Only no-argument methods are kept, because bindValue calls them with no arguments.
            if (annotation != null && method.getParameterTypes().length == 0) {
                methods.add(new AnnotatedMethod(annotation, method));
            }
        }
    }

    public void setItemActionListener(ItemActionListener<T> actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change whenever items shift.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View row;
        final List<AnnotatedView> views;
        if (convertView == null) {
            row = inflater.inflate(layoutRes, parent, false);
            views = new ArrayList<AnnotatedView>();
            for (AnnotatedMethod method : methods) {
                View view = row.findViewById(((ViewEvent) method.annotation).id());
                // Ids missing from the layout are skipped, so one item class can serve layouts
                // that show only some of its fields.
                if (view != null) {
                    views.add(new AnnotatedView(view, method));
                }
            }
            row.setTag(views);
        } else {
            row = convertView;
            // Assumes every reused row was made by this adapter, so its tag is the views list.
            @SuppressWarnings("unchecked")
            List<AnnotatedView> tagged = (List<AnnotatedView>) row.getTag();
            views = tagged;
        }

        final T item = items.get(position);
        for (AnnotatedView annotated : views) {
            bindValue(annotated, item);
            if (((ViewEvent) annotated.method.annotation).enabled()) {
                annotated.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time, so it may be set after the rows are
                        // bound.
                        if (actionListener != null) {
                            actionListener.onItemAction(ItemContainer.this, row, v, item, position);
                        }
                    }
                });
            }
        }
        return row;
    }

    private void bindValue(AnnotatedView annotated, T item) {
        // Views other than TextView get no value but can still take clicks.
        if (!(annotated.view instanceof TextView)) {
            return;
        }
        Object value = null;
        try {
            // A getter that throws is logged and its view is blanked. A null value also shows as
            // empty text, and any other value as its String.valueOf, for example Integer 5 as "5".
            value = annotated.method.method.invoke(item);
        } catch (Exception e) {
            Logger.logException(e);
        }
        ((TextView) annotated.view).setText(value != null ? String.valueOf(value) : "");
    }
}
