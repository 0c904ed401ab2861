package risk.whitewash.ui;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {

    /**
     * The context the dialog resolves its theme and window from.
     */
    protected BaseDialog(Context context) {
        super(context);
    }
}
