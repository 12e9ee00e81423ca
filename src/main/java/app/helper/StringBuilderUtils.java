package app.helper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Small string and inflation helpers shared by the list adapters. */
public class StringBuilderUtils {

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static String appendText(String text, String suffix) {
        return text + suffix;
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /**
     * Appends to the given builder itself, so the caller's builder also holds middle and end
     * afterwards.
     */
    public static String concat(StringBuilder builder, String middle, String end) {
        return builder.append(middle).append(end).toString();
    }

    /**
     * The inflater comes from parent's context, while root and attachToRoot are passed on as
     * given, so parent need not be the root.
     */
    public static View inflate(ViewGroup parent, int layout, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, root, attachToRoot);
    }
}
