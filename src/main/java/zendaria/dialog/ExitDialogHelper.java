package zendaria.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import zendaria.RCFlags;

/**
 * Shows a two-button dialog that cannot be cancelled and records which button was pressed. Every
 * path calls signal.reset(), including a failure to build or show the dialog.
 */
public class ExitDialogHelper{

    private Context context;
    // Signal
    public SyncFlag signal = new SyncFlag();
    // 上次的动作
    // ignore: 点击了“忽略”
    // exit: 点击了“退出”
    public String lastAction = "NA";

    // Signaler
    public class SyncFlag{

        /**
         * counter is only changed while holding lock. reset() sets it back to 0 and wakes one
         * thread waiting on lock.
         */
        private Object lock = new Object();
        private int counter = 0;

        public void reset(){

            synchronized (this.lock) {

                this.counter=0;
                this.lock.notify();

            }

        }

    }

    // Constructor
    public ExitDialogHelper(Context c){

        this.context = c;

    }

    public void showDialog(String tag, String title, String info){

        try {

            // Because of setCancelable(false), back or outside taps cannot close the dialog, so
            // only a button press reaches signal.reset().
            AlertDialog.Builder alert = new AlertDialog.Builder(this.context)
                    .setCancelable(false)
                    .setTitle(title)
                    .setMessage(info)
                    .setPositiveButton("忽略", new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog, int which) {
                            VdsAgent.onClick(this, dialog, which);
                            // reset() runs before lastAction is assigned, so a thread it wakes may
                            // still read the previous value.
                            signal.reset();
                            lastAction="ignore";
                        }
                    }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog, int which) {
                            VdsAgent.onClick(this, dialog, which);
                            signal.reset();
                            lastAction="exit";
                            System.exit(0);
                        }
                    });

            if (!(alert instanceof AlertDialog.Builder)) {
                alert.show();
            } else {
                VdsAgent.showAlertDialogBuilder((AlertDialog.Builder) alert);
            }


        }catch (Throwable t) {

            if(RCFlags.verbose){
                t.printStackTrace();
            }
            // Wakes a thread waiting on the lock even though no dialog appeared, so it is not left
            // waiting.
            this.signal.reset();

        }

    }

}
