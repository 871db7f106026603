/*
 * Runs a questionnaire and hands its answers on to a mood result screen. onCreate loads a banner
 * ad, hides the step indicator and calls getQuestions, which fetches the questions through
 * ServiceClient. On success, loadQuestions builds the answer list and shows the first question,
 * and updateIndicator reveals one circle per question. Each answer tap stores the answer's id and
 * moves to the next question. After the last answer, a non-cancelable LoadingDialog receives the
 * joined ids, and its onFinish callback opens MoodResultActivity and closes this screen. A failed
 * fetch shows a dialog that either closes the activity or retries.
 */
package com.vellavel

import adapter.AnswersAdapter

import android.content.ContentValues
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.google.android.gms.ads.AdRequest

import connection.ResponseCallback
import connection.Responses.ResponseGetMood
import connection.Responses.ResponseQuestions
import connection.Responses.ResponseServer
import connection.ServiceClient

import fragments.ILoadingDialog
import fragments.LoadingDialog

import helper.AlertsHelper

import kotlinx.android.synthetic.main.activity_questions.*

import model.Question

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

import android.content.Context
import utils.handleServerErrors

class QuestionsActivity : AppCompatActivity(), ILoadingDialog {

    /**
     * Zero-based index of the question on screen, which also equals the number of answers
     * collected so far.
     */
    private var indexAnswer: Int = 0
    private var mAdapter: AnswersAdapter? = null
    private var mLayoutManager: LinearLayoutManager? = null
    private var objectList: List<Question>? = null
    private var questionSize: Int = 0
    /**
     * Answer ids in the order they were tapped, with one entry per answered question.
     */
    private var arrayAnswersId = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_questions)
        val adRequest = AdRequest.Builder().build()
        adQuestionView.loadAd(adRequest)
        IvClose.setOnClickListener {
            finish()
        }
        // The indicator stays undrawn until updateIndicator knows how many circles to show.
        circleStepIndicator.setWillNotDraw(true)
        getQuestions()

    }

    fun updateIndicator(size: Int) {
        circleStepIndicator.setWillNotDraw(false)
        circleStepIndicator.setNumberOfCircles(size)
        circleStepIndicator.invalidate()
    }

    fun loadQuestions(questionsLists: List<Question>?) {
        objectList = questionsLists
        // A null list throws here because of the !! operator.
        questionSize = objectList?.size!!

        // An empty list creates no adapter, so no question is shown and no answer can be given.
        if(!objectList?.isEmpty()!!) {
            mLayoutManager = LinearLayoutManager(this)
            rvAnswers?.layoutManager = mLayoutManager
            rvAnswers.setHasFixedSize(true)
            mAdapter = AnswersAdapter(this)
            rvAnswers.adapter = mAdapter
            updateUI(indexAnswer)
            mAdapter?.setOnAnswerActionListener { mObject ->
                // Every question is answered once the loader is asked for: later taps are ignored.
                if (indexAnswer > questionSize - 1) return@setOnAnswerActionListener
                arrayAnswersId.add(mObject.id!!)
                indexAnswer += 1
                // With 3 questions, the third tap makes indexAnswer 3, which is greater than 2, so
                // ids "a", "b" and "c" are sent as "a,b,c".
                if (indexAnswer > questionSize - 1) {
                    val answersId = arrayAnswersId.joinToString(",")
                    val bundle = Bundle()
                    bundle.putString("answer_ids", answersId)
                    bundle.putString("from_questions", "1")
                    val loadingDialog = LoadingDialog.newInstance(bundle)
                    loadingDialog.setOnDialogListener(this)
                    loadingDialog.isCancelable = false
                    loadingDialog.show(supportFragmentManager, null)
                } else {
                    circleStepIndicator.setIndexPage(indexAnswer)
                    updateUI(indexAnswer)
                }
            }
        }
    }

    /**
     * The cast assumes LoadingDialog always delivers a ResponseGetMood. Calling finish keeps the
     * back button from returning to the completed questionnaire.
     */
    override fun onFinish(mObject: Any?) {
        val moodObj = mObject as ResponseGetMood
        val intent = Intent(this, MoodResultActivity::class.java)
        intent.putExtra("mood_detection", moodObj.toJSON())
        startActivity(intent)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        finish()
    }

    /**
     * A question of type "text" gets a single-column list, and any other type gets a two-column
     * grid. A null type or a null answers list throws at the !! operators.
     */
    private fun updateUI(position: Int) {
        val question = objectList?.get(position)
        if (question?.type == "text") {
            rvAnswers?.layoutManager = LinearLayoutManager(this)
            rvAnswers.setHasFixedSize(true)
        } else {
            rvAnswers?.layoutManager = GridLayoutManager(this, 2)
        }
        mAdapter?.setType(question?.type!!)
        mAdapter?.setList(ArrayList(question?.answers!!))
        txtQuestion.text = question?.description
        // The label is one-based, so position 0 is shown as question 1.
        txtQuestionNb.text = getString(R.string.question) + " " + (position + 1)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    fun getQuestions() {
        // The questions request is sent with no arguments.
        val args = ContentValues()
        prgBarQuestions.visibility = View.VISIBLE
        rvAnswers.visibility = View.GONE
        ServiceClient.getQuestionsCall(
            args, object : ResponseCallback {
                override fun onSuccess(result: Any?) {
                    prgBarQuestions.visibility = View.GONE
                    rvAnswers.visibility = View.VISIBLE
                    val serverResponse = result as ResponseServer<ResponseQuestions>
                    // The first element of the returned pair is the error flag. When it is set,
                    // nothing is loaded and the list stays empty.
                    val pair = handleServerErrors(this@QuestionsActivity , serverResponse)
                    val hasError = pair.first

                    if (!hasError) {
                        loadQuestions(serverResponse.data?.questions)
                        // This runs after loadQuestions, so the indicator is built only once the
                        // adapter and first question are in place.
                        updateIndicator(serverResponse.data?.questions!!.size)
                    }
                }

                override fun onFailure(result: Any?) {
                    prgBarQuestions.visibility = View.GONE
                    rvAnswers.visibility = View.VISIBLE
                    AlertsHelper.dialogConnectionError(this@QuestionsActivity,
                        {
                            finish()
                        },
                        {
                            // Retry restores the loading state and calls getQuestions again with a
                            // new callback.
                            prgBarQuestions.visibility = View.VISIBLE
                            rvAnswers.visibility = View.GONE
                            getQuestions()
                        })
                }

            })
    }
}
