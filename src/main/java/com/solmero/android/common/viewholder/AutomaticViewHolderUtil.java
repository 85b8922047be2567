package com.solmero.android.common.viewholder;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Binds the {@link Res} fields of an object to the views of a layout: the id is the annotation's
 * value, or else the id resource named like the field. A field whose view is not in the layout
 * stays null; a view of another type than the field's is an error.
 */
public class AutomaticViewHolderUtil {

    public static void bind(Object target, View root) {
        Context context = root.getContext();
        for (Class<?> type = target.getClass(); type != null && !isFrameworkClass(type); type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                Res res = field.getAnnotation(Res.class);
                if (res == null) {
                    continue;
                }
                if (!View.class.isAssignableFrom(field.getType())) {
                    throw new IllegalViewTypeException();
                }
                int id = res.value() != 0 ? res.value()
                        : context.getResources().getIdentifier(field.getName(), "id", context.getPackageName());
                View view = id == 0 ? null : root.findViewById(id);
                if (view != null && !field.getType().isInstance(view)) {
                    throw new IllegalViewTypeException(type.getName() + "." + field.getName() + " is a "
                            + field.getType().getName() + ", the layout has a " + view.getClass().getName());
                }
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    public static void inject(Object target, View root) {
        bind(target, root);
    }

    private static boolean isFrameworkClass(Class<?> type) {
        String name = type.getName();
        return name.startsWith("android.") || name.startsWith("java.");
    }
}
