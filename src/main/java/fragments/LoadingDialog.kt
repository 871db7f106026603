package fragments

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.ContentValues
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.vellavel.R
import connection.ResponseCallback
import connection.ServiceClient
import connection.Responses.ResponseGetMood
import connection.Responses.ResponseServer
import helper.AlertsHelper
import helper.LogHelper
import utils.handleServerErrors

class LoadingDialog : DialogFragment() {

    /**
     * Countdown length in ticks; each tick shows delay * 100 / seconds with whole-number division,
     * e.g. 3 gives 33 %, 66 %, then 100 %.
     */
    private val seconds: Long = 3
    private var mActivityCallback: ILoadingDialog? = null
    private var ivMoodIcon: ImageView? = null
    private var txtPercentage: TextView? = null
    private var objectAnimator: ObjectAnimator? = null


    /**
     * getting Dialog's Parameters
     */
    companion object {
        /**
         * Kept as the fragment's arguments, so a dialog restored by the system reads them again.
         */
        fun newInstance(_mBundle: Bundle): LoadingDialog {
            return LoadingDialog().apply { arguments = _mBundle }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme)
    }

    /*OnCreate View of Fragment*/
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        container?.removeAllViews()
        val v = inflater.inflate(R.layout.dialog_loading, container, false)

        // The dialog ignores back and outside touches, so only code can close it.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        txtPercentage = v.findViewById(R.id.txtPercentage)
        ivMoodIcon = v.findViewById(R.id.IvMoodIcons)

        // When from_questions is set, answer_ids must be present or the !! throws.
        if (arguments!!.containsKey("from_questions")) {
            val answerIds = arguments!!.getString("answer_ids")
            detectAnswersMood(answerIds!!)
        } else if (arguments!!.containsKey("from_camera")) {
        }

        // Start Rotation Animation of icon
        objectAnimator = ObjectAnimator.ofFloat(ivMoodIcon, View.ROTATION, 0f, 360f).apply {
            // One full turn every 2 s at constant speed, repeating until paused.
            duration = 2000
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
        }.apply { start() }

        return v
    }

    /**
     * Starting the Loader and calling the parent
     * @mObject mood
     */
    internal fun startLoaderAnimation(mObject: Any) {
        var delay = 0
        var stop = false

        /**
         * countdown per second
         * to update the percentage in the view
         */
        val handler = Handler()
        // The first tick runs after 10 ms and each later one after 1000 ms.
        handler.postDelayed(object : Runnable {
            override fun run() {
                delay++
                txtPercentage?.text = "${delay * 100 / seconds} %"
                // what to do when run out the amount of seconds
                if (delay == (seconds).toInt() && !stop) {
                    LogHelper.write("$delay sec")
                    stop = true
                    txtPercentage?.text = "100 %"
                    // Drops any tick still queued on this handler.
                    handler.removeCallbacksAndMessages(null)
                    objectAnimator?.pause() // Pausing Rotation when stop
                    // A dialog restored by the system has no listener set: its activity is the one.
                    (mActivityCallback ?: activity as? ILoadingDialog)?.onFinish(mObject)
                    // Cleared so a later call cannot report the result again.
                    mActivityCallback = null
                } else {
                    LogHelper.write("$delay sec")
                    handler.postDelayed(this, 1000)
                }
            }
        }, 10)
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            // Stretches the dialog window to fill the screen.
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        objectAnimator?.cancel()
        // The closed dialog reports no result; one restored in its place does.
        mActivityCallback = null
        if (view != null) {
            val parent = view!!.parent as ViewGroup
            parent?.removeView(view)
        }
    }

    fun setOnDialogListener(_callbackListener: ILoadingDialog) {
        mActivityCallback = _callbackListener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    // Detect Mood using the answers (from questions screen)
    internal fun detectAnswersMood(answersId: String) {
        val parameters = ContentValues().apply { put("answers", answersId) }
        ServiceClient.getMoodCall(parameters, object : ResponseCallback {
            override fun onSuccess(result: Any?) {
                @Suppress("UNCHECKED_CAST")
                val serverResponse = result as ResponseServer<ResponseGetMood>
                // A dialog closed meanwhile (its activity rotated or finished) drops the answer.
                val flag = handleServerErrors(activity ?: return, serverResponse)

                // All OK
                if (!flag.first) {
                    // The loader starts only if no server error was flagged and data is non-null;
                    // otherwise the icon keeps spinning.
                    serverResponse.data?.let { startLoaderAnimation(it) }
                }
            }

            override fun onFailure(result: Any?) {
                // The first action closes the activity and the second repeats the same request.
                AlertsHelper.dialogConnectionError(activity ?: return, { activity!!.finish() }, { detectAnswersMood(answersId) })
            }
        })
    }
}
