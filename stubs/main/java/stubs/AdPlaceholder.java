package stubs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.function.Consumer;

/**
 * Part of the stand-ins for the QQ and TT ad SDKs (stubs/): the plain placeholder that they show
 * where a real ad would be, and their check of the IDs that an ad is asked with.
 */
public final class AdPlaceholder
{
    private AdPlaceholder()
    {
    }

    /**
     * Answers a load on the handler's looper: onError with the reason when an ID can't be served (it is
     * empty or not a number), else onLoad.
     */
    public static void load(Handler handler, Consumer<String> onError, Runnable onLoad, String... ids)
    {
        handler.post(() -> {
            for (String id : ids)
            {
                if (id == null || !id.matches("[0-9]+"))
                {
                    onError.accept("invalid ad id: " + id);
                    return;
                }
            }
            onLoad.run();
        });
    }

    /** A block in one solid colour with a readable label, and a word in its corner. */
    public static FrameLayout create(Context context, String label, int color, View.OnClickListener onTap,
                                     String cornerWord, View.OnClickListener onCorner)
    {
        float density = context.getResources().getDisplayMetrics().density;
        FrameLayout block = new FrameLayout(context);
        block.setBackgroundColor(color);
        block.setMinimumHeight((int) (50 * density));
        block.setOnClickListener(onTap);

        TextView text = new TextView(context);
        text.setText(label);
        text.setTextColor(Color.WHITE);
        text.setTextSize(20);
        block.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        TextView corner = new TextView(context);
        corner.setText(cornerWord);
        corner.setTextColor(Color.WHITE);
        corner.setBackgroundColor(0x99000000);
        int padding = (int) (6 * density);
        corner.setPadding(padding, padding, padding, padding);
        corner.setOnClickListener(onCorner);
        block.addView(corner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
        return block;
    }

    /** Shows the view over the activity, in a window of its own. */
    public static Dialog popup(Activity activity, View content)
    {
        float density = activity.getResources().getDisplayMetrics().density;
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(content, new ViewGroup.LayoutParams((int) (280 * density), (int) (200 * density)));
        dialog.show();
        return dialog;
    }
}
