/*
 * Tests QuestionsActivity through its three questions, the loading dialog that fetches the mood
 * and the handoff to MoodResultActivity. One test closes the screen while the loader works and
 * restores it from saved state, to check the answer reaches only the new screen. The last test
 * drives AnswersAdapter alone to check that an image answer is counted only after its image has
 * loaded.
 */
package com.vellavel

import adapter.AnswersAdapter
import android.os.Bundle
import android.os.Looper
import android.support.v7.widget.GridLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import connection.Responses.ResponseGetMood
import custom.CircleStepIndicator
import fragments.LoadingDialog
import model.Answer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Modifier

@RunWith(RobolectricTestRunner::class)
class QuestionsActivityTest {

    @Before
    fun setUp() {
        Host.start()
        Host.signIn()
    }

    @Test
    fun answersGoThroughTheLoaderToTheMoodResult() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.questionsLinear).performClick()
        val questions = Robolectric.buildActivity(QuestionsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val list = questions.findViewById<RecyclerView>(R.id.rvAnswers)
        val number = questions.findViewById<TextView>(R.id.txtQuestionNb)
        // The indicator's step is private, so it is read through reflection.
        val step = CircleStepIndicator::class.java.getDeclaredField("mPosition").apply { isAccessible = true }
        val indicator = questions.findViewById<CircleStepIndicator>(R.id.circleStepIndicator)

        Host.await { list.findViewHolderForAdapterPosition(1) }.itemView.performClick() // "Barely at all": Gloomy
        assertEquals("Question 2", number.text.toString())
        assertEquals(1, step.getInt(indicator))
        // The second question uses a grid, so its answers are images.
        assertTrue(list.layoutManager is GridLayoutManager)

        // an image answer counts once its image has loaded
        val rainy = Host.await { list.findViewHolderForAdapterPosition(1)?.itemView }
        // The wait ends when the image view becomes visible, which marks the image as loaded.
        Host.await { rainy.findViewById<View>(R.id.Ivanswer).takeIf { it.visibility == View.VISIBLE } }
        rainy.performClick() // Gloomy
        assertEquals("Question 3", number.text.toString())
        // The third question goes back to a plain list.
        assertFalse(list.layoutManager is GridLayoutManager)

        Host.await { list.findViewHolderForAdapterPosition(0) }.itemView.performClick() // "Dance": Cheerful
        // Running pending transactions adds the loading dialog now; single() also checks there is
        // exactly one.
        questions.supportFragmentManager.executePendingTransactions()
        val loader = questions.supportFragmentManager.fragments.filterIsInstance<LoadingDialog>().single()
        val shown = ArrayList<String>()
        // Records every text the percentage view shows while the loader runs.
        loader.view!!.findViewById<TextView>(R.id.txtPercentage).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable) {
                shown.add(text.toString())
            }

            override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {}
        })
        val result = Host.await { shadowOf(questions).nextStartedActivity }
        // distinct drops repeats, leaving the three steps in order.
        assertEquals(listOf("33 %", "66 %", "100 %"), shown.distinct())
        assertEquals(MoodResultActivity::class.java.name, result.component!!.className)
        val mood = Gson().fromJson(result.getStringExtra("mood_detection"), ResponseGetMood::class.java)
        assertEquals("Gloomy", mood.mood!!.name)
        assertEquals("sad", mood.mainMood)
        // Two of the three answers were Gloomy, which matches 67 as 2/3 rounded.
        assertEquals(67, mood.percentage)
        assertTrue(questions.isFinishing)
    }

    @Test
    fun loaderOfAClosedScreenDropsItsAnswerAndTheRestoredOneReportsTheMood() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.questionsLinear).performClick()
        val start = shadowOf(main).nextStartedActivity
        // The controller is kept to drive the lifecycle of the first screen later.
        val first = Robolectric.buildActivity(QuestionsActivity::class.java, start).setup()
        val list = first.get().findViewById<RecyclerView>(R.id.rvAnswers)
        Host.await { list.findViewHolderForAdapterPosition(0) }.itemView.performClick() // "Like a baby": Cheerful
        val sunny = Host.await { list.findViewHolderForAdapterPosition(0)?.itemView }
        Host.await { sunny.findViewById<View>(R.id.Ivanswer).takeIf { it.visibility == View.VISIBLE } }
        sunny.performClick() // Cheerful
        Host.await { list.findViewHolderForAdapterPosition(0) }.itemView.performClick() // "Dance": Cheerful
        first.get().supportFragmentManager.executePendingTransactions()

        // the screen goes while the mood is asked for, and comes back in a new process
        val state = Bundle()
        // The first screen saves its state and is destroyed while the loader is still working.
        first.pause().stop().saveInstanceState(state).destroy()
        // Every static Bundle field of LoadingDialog is cleared, as a new process would start
        // without them.
        LoadingDialog::class.java.declaredFields.filter { Modifier.isStatic(it.modifiers) && it.type == Bundle::class.java }
            .forEach { it.isAccessible = true; it.set(null, null) }
        // setup(state) builds a new screen from the saved state; its restored loader reports the
        // mood.
        val restored = Robolectric.buildActivity(QuestionsActivity::class.java, start).setup(state).get()
        val result = Host.await { shadowOf(restored).nextStartedActivity }
        assertEquals(MoodResultActivity::class.java.name, result.component!!.className)
        assertEquals("Cheerful", Gson().fromJson(result.getStringExtra("mood_detection"), ResponseGetMood::class.java).mood!!.name)
        // The destroyed screen started nothing, so its loader dropped the answer.
        assertNull(shadowOf(first.get()).nextStartedActivity)
    }

    @Test
    fun imageAnswerCountsOnlyOnceItsImageHasLoaded() {
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A bare two-column grid in a live activity is enough to bind the adapter's rows.
        val list = RecyclerView(screen).apply { layoutManager = GridLayoutManager(screen, 2) }
        screen.setContentView(list)
        val adapter = AnswersAdapter(screen)
        list.adapter = adapter
        // The type is set before the list, so the rows are built as image answers.
        adapter.setType("image")
        adapter.setList(listOf(
            Answer().apply { id = "5"; description = "http://api.service.example/images/sunny.png" },
            Answer().apply { id = "6"; description = "http://api.service.example/api/v1/not-an-image.png" }))
        val picked = ArrayList<String>()
        adapter.setOnAnswerActionListener { picked.add(it.id!!) }

        val failed = Host.await { list.findViewHolderForAdapterPosition(1)?.itemView }
        // Clicked while still loading, so it does not count.
        failed.performClick()
        val loaded = Host.await { list.findViewHolderForAdapterPosition(0)?.itemView?.takeIf { it.findViewById<View>(R.id.Ivanswer).visibility == View.VISIBLE } }
        // The progress bar is hidden once the failed load is over.
        Host.await { failed.findViewById<View>(R.id.progressBar).takeIf { it.visibility == View.GONE } }
        failed.performClick()
        loaded.performClick()
        // Only the loaded image counts: the failed one is ignored both while loading and after
        // failing.
        assertEquals(listOf("5"), picked)

        // the next question has fewer answers and comes while images still load
        adapter.setList(listOf(
            Answer().apply { id = "7"; description = "http://api.service.example/images/pending-7.png" },
            Answer().apply { id = "8"; description = "http://api.service.example/images/pending-8.png" }))
        // Measuring and laying out at 800 by 800 binds the two new rows before the list changes
        // again.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 800, 800)
        // The list shrinks to one row while the earlier images are still loading.
        adapter.setList(listOf(Answer().apply { id = "9"; description = "http://api.service.example/images/pending-9.png" }))
        Host.await { list.findViewHolderForAdapterPosition(0)?.itemView?.takeIf { it.findViewById<View>(R.id.Ivanswer).visibility == View.VISIBLE } }.performClick()
        // The new single row counts once its own image has loaded, so only 9 is added.
        assertEquals(listOf("5", "9"), picked)
    }
}
