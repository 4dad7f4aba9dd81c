/*
 * Defines a custom bottom bar built from the trans_sel_text_snackbar layout, whose content scales
 * vertically in and out. make inflates the layout into the given parent and wires up the scale
 * animation. setActionCopy and setActionTranslate reveal the copy and translate buttons, and each
 * click runs the caller's listener and then dismisses the bar.
 */
package org.obvolix.browser.notifications;

import android.support.annotation.NonNull;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.obvolix.browser.R;

public class TransSelTextSnackbar extends BaseTransientBottomBar<TransSelTextSnackbar> {
   /**
    * Animates the content's Y scale from 0 to 1 on entry and from 1 to 0 on exit, using the delay
    * and duration that the base class passes in.
    */
   private static class ContentViewCallback implements BaseTransientBottomBar.ContentViewCallback{
       private View content;

       public ContentViewCallback(View content){
           this.content = content;
       }

       @Override
       public void animateContentIn(int delay, int duration) {
           ViewCompat.setScaleY(content, 0);
           ViewCompat.animate(content).scaleY(1).setDuration(duration).setStartDelay(delay);
       }

       @Override
       public void animateContentOut(int delay, int duration) {
          ViewCompat.setScaleY(content, 1);
          ViewCompat.animate(content).scaleY(0).setDuration(duration).setStartDelay(delay);
       }
   }

    protected TransSelTextSnackbar(@NonNull ViewGroup parent, @NonNull View content,
                                   @NonNull TransSelTextSnackbar.ContentViewCallback contentViewCallback) {
        super(parent, content, contentViewCallback);
    }

    public static TransSelTextSnackbar make(@NonNull ViewGroup parent, int duration){
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated with attachToRoot set to false, because the base class adds the content to its
        // own layout.
        final View content = inflater.inflate(R.layout.trans_sel_text_snackbar, parent, false );

        final TransSelTextSnackbar.ContentViewCallback viewCallback = new TransSelTextSnackbar.ContentViewCallback(content);

        final TransSelTextSnackbar snackbar = new TransSelTextSnackbar(parent, content, viewCallback);
        snackbar.setDuration(duration);
        return snackbar;
    }

    /**
     * Returns this so calls can be chained. The listener must be non-null, since each click calls
     * it before dismiss.
     */
    public TransSelTextSnackbar setActionCopy(final View.OnClickListener listener){
        Button actionView = (Button) getView().findViewById(R.id.sb_tr_copy);
        actionView.setVisibility(View.VISIBLE);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
                dismiss();
            }
        });
        return this;
    }

    public TransSelTextSnackbar setActionTranslate(final View.OnClickListener listener){
        Button actionView = (Button) getView().findViewById(R.id.sb_tr_trans);
        actionView.setVisibility(View.VISIBLE);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
                dismiss();
            }
        });
        return this;
    }
}
