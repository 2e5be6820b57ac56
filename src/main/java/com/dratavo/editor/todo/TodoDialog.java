package com.dratavo.editor.todo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dratavo.editor.TodoClickListener;
import com.dratavo.editor.widget.widget.newtool.Tool;
import com.dratavo.editor2.R;

public class TodoDialog extends BottomSheetDialogFragment {

    private TodoView view ;
    private TodoView.TodoDataProvider todoDataProvider;
    private TodoCloseListener closeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        todoDataProvider = (TodoView.TodoDataProvider) getActivity();
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        view = new TodoView(getActivity());
        // The view's own close button is hidden; the layout's close button handles closing.
        view.hideCloseBtn();
        view.setId(R.id.todo_view);
        view.setListener(new TodoClickListener() {
            @Override
            public void close() {
                // dismissAllowingStateLoss avoids an exception when dismissal happens after the
                // activity has saved its state.
                dismissAllowingStateLoss();
            }

            @Override
            public void onSelect(Tool widget) {
                // Navigation to the picked tool happens before the sheet closes.
                todoDataProvider.goToTool(widget);
                dismissAllowingStateLoss();
            }
        });

        Dialog dialog = new BottomSheetDialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_todo);
        FrameLayout frameLayout = dialog.findViewById(R.id.todo_container);
        frameLayout.addView(view);
        dialog.findViewById(R.id.close).setOnClickListener(v -> {
            dismiss();
            view.getListener().close();
            if (closeListener!=null) {
                closeListener.onClose();
            }
        });

        // Open the bottom sheet fully expanded.
        dialog.setOnShowListener(d -> {
            if (d instanceof BottomSheetDialog) {
                BottomSheetDialog dialog1 = (BottomSheetDialog) d;
                FrameLayout layout = dialog1.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                // The sheet is the Material library's design_bottom_sheet frame inside the dialog;
                // expanding it skips the half-height peek state.
                BottomSheetBehavior behavior = BottomSheetBehavior.from(layout);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for every dismissal, including back presses and taps outside, when a listener is
        // set.
        if (closeListener!=null){
            closeListener.onClose();
        }
    }

    public void setCloseListener(TodoCloseListener closeListener) {
        this.closeListener = closeListener;
    }


    /**
     * Package-private, so only classes in this package can implement it and set it through
     * setCloseListener.
     */
    interface TodoCloseListener {
         void onClose();
    }
}
