/*
 * RecyclerView holder that looks up one TextView by id when constructed and sets its text on each
 * bindText call.
 */
package unnamed;

import androidx.annotation.IdRes;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class TextViewHolder extends RecyclerView.ViewHolder {

    public TextView textView = null;

    public TextViewHolder(View itemView, @IdRes int textResId) {
        super(itemView);
        textView = itemView.findViewById(textResId);
    }

    public void bindText(String val) {
        textView.setText(val);
    }
}
