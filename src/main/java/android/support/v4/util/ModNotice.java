/*
 * Shows a single dialog with an image read from an app asset. It appears only while two boolean
 * flags, "nya" and "first", in a private preferences file are both true, and both default to true
 * when missing. Once "first" is cleared the dialog is not shown again, and the neutral button also
 * clears "nya".
 */
package android.support.v4.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

public class ModNotice {
    public static void show(final Context context) {
        if (context.getSharedPreferences("pou_kaluchka", Context.MODE_PRIVATE).getBoolean("nya", true) && context.getSharedPreferences("pou_kaluchka", Context.MODE_PRIVATE).getBoolean("first", true)) {
            // The flag is cleared before the dialog is built, so the notice counts as shown even
            // if loading the image or displaying the dialog fails later.
            context.getSharedPreferences("pou_kaluchka", Context.MODE_PRIVATE).edit().putBoolean("first", false).commit();
            RelativeLayout layout = new RelativeLayout(context);
            ImageView view = new ImageView(context);
            try {
                // If the asset cannot be opened, the exception is only printed and the dialog
                // still appears with an empty image view.
                InputStream is = context.getAssets().open("bin/Data/Resources/unity_extra/config2.dll");
                view.setImageDrawable(Drawable.createFromStream(is, null));
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            layout.addView(view);
            layout.setBackgroundColor(Color.parseColor("#ffffff"));
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            AlertDialog dialog = builder.create();
            dialog.setView(layout);
            // The dialog cannot be dismissed by back or an outside tap, so the neutral button is the
            // only way out.
            dialog.setCancelable(false);
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Скрыть окно", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Pressing the button also closes the dialog, and clearing this flag blocks
                    // the dialog independently of "first".
                    context.getSharedPreferences("pou_kaluchka", Context.MODE_PRIVATE).edit().putBoolean("nya", false).commit();
                    Toast.makeText(context, "Автор мода samplemodder", Toast.LENGTH_LONG).show();
                }
            });
            dialog.show();
        }
    }
}
