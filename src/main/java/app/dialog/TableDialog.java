/*
 * Asks for row and column counts, and on OK inserts a table into the notepad's rich editor through
 * its insertTable script; the back icon closes the dialog. The host must be a CallbackDispatcher
 * whose target is a NotepadActivity, because the OK handler casts it to reach the editor.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.alravio.withu.R;
import com.alravio.withu.modules.customviews.CustomEditText;
import com.alravio.withu.ui.activities.NotepadActivity;

import java.util.Objects;

import app.adapters.MediaHelpers;
import app.editor.WebViewController;
import app.handlers.CallbackDispatcher;

public class TableDialog extends Dialog {

    public CustomEditText rowsInput, colsInput;

    public Context context;
    public TableHost host;

    public TableDialog(Context context, TableHost host) {
        super(context);
        this.context = context;
        this.host = host;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Objects.requireNonNull(inflater);
        View localView = inflater.inflate(R.layout.dialog_edit_table, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(localView);

        Objects.requireNonNull(getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowsInput = localView.findViewById(R.id.et_rows);
        colsInput = localView.findViewById(R.id.et_cols);
        localView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With a null host a tap on OK does nothing and the dialog stays open.
                if (TableDialog.this.host != null) {
                    // If either field is empty, a toast asks for both counts and the dialog stays
                    // open.
                    if (rowsInput.getText() == null || TextUtils.isEmpty(rowsInput.getText()) || colsInput.getText() == null || TextUtils.isEmpty(colsInput.getText())) {
                        MediaHelpers.showResourceToast(TableDialog.this.context, R.string.please_enter_row_col, TableDialog.this.context, 0);
                        return;
                    }
                    // Parsed with Integer.valueOf and unboxed; the check above only ensures that
                    // both fields are non-empty.
                    int rows = Integer.valueOf(rowsInput.getText().toString());
                    int cols = Integer.valueOf(colsInput.getText().toString());
                    NotepadActivity activity = (NotepadActivity) ((CallbackDispatcher) TableDialog.this.host).target;
                    WebViewController editor = activity.richEditorAction;
                    // Both counts go as a single string argument, so 3 rows and 4 columns give
                    // insertTable('3x4').
                    editor.runScript("javascript:insertTable('" + rows + "x" + cols + "')");
                    dismiss();
                }
            }
        });
        localView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TableDialog.this.dismiss();
            }
        });
    }

    /**
     * Declares no methods; the OK handler casts the host to CallbackDispatcher to get its target.
     */
    public interface TableHost {
    }
}
