// Stand-in for android-styled-dialogs (eu.inmite.android.lib.dialogs): a support DialogFragment
// whose subclass describes its dialog in build(Builder); the Builder lays out a real dialog with a
// title, message, custom view, item list and a row of negative/positive buttons.
package eu.inmite.android.lib.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public abstract class BaseDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // In this stub the dialog uses the default theme with no styled background, whereas the
        // library's version applies its own dialog style here.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog already exists here, so build() may use getDialog().
        return build(new Builder(getActivity())).create();
    }

    protected abstract Builder build(Builder builder);

    public static class Builder {

        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private View mView;
        private ListAdapter mItems;
        private int mCheckedItem;
        private AdapterView.OnItemClickListener mItemListener;
        private CharSequence mPositiveText;
        private View.OnClickListener mPositiveListener;
        private CharSequence mNegativeText;
        private View.OnClickListener mNegativeListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public Builder setItems(ListAdapter adapter, int checkedItem, AdapterView.OnItemClickListener listener) {
            mItems = adapter;
            mCheckedItem = checkedItem;
            mItemListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, View.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, View.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        /** Lays out the parts that were set, top to bottom. */
        View create() {
            // This stub builds the views in code with fixed padding and text sizes, where the
            // library inflates its own styled layout parts.
            int pad = dp(16);
            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(pad, pad, pad, pad / 2);
            if (mTitle != null) {
                TextView title = new TextView(mContext);
                title.setId(android.R.id.title);
                title.setText(mTitle);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                title.setPadding(0, 0, 0, pad / 2);
                root.addView(title, fullWidth());
            }
            if (mMessage != null) {
                TextView message = new TextView(mContext);
                message.setId(android.R.id.message);
                message.setText(mMessage);
                message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                root.addView(message, fullWidth());
            }
            if (mView != null) {
                root.addView(mView, fullWidth());
            }
            if (mItems != null) {
                ListView list = new ListView(mContext);
                list.setId(android.R.id.list);
                list.setAdapter(mItems);
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                list.setItemChecked(mCheckedItem, true);
                list.setOnItemClickListener(mItemListener);
                root.addView(list, fullWidth());
            }
            // This stub's Builder has no neutral button, unlike the library's Builder, which
            // offers one beside the negative and positive buttons.
            if (mNegativeText != null || mPositiveText != null) {
                LinearLayout buttons = new LinearLayout(mContext);
                buttons.setPadding(0, pad / 2, 0, 0);
                addButton(buttons, android.R.id.button2, mNegativeText, mNegativeListener);
                addButton(buttons, android.R.id.button1, mPositiveText, mPositiveListener);
                root.addView(buttons, fullWidth());
            }
            return root;
        }

        private void addButton(LinearLayout row, int id, CharSequence text, View.OnClickListener listener) {
            if (text == null) {
                return;
            }
            Button button = new Button(mContext);
            button.setId(id);
            button.setText(text);
            button.setOnClickListener(listener);
            row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        private static LinearLayout.LayoutParams fullWidth() {
            return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        private int dp(int value) {
            return Math.round(value * mContext.getResources().getDisplayMetrics().density);
        }
    }
}
