/*
 * Shows a list of answers in a RecyclerView and reports taps on an answer to a registered
 * callback. setType picks one row kind, text or image, for the whole list. setList replaces the
 * backing list and can append a null entry, which removeNullableObject drops again. Image rows
 * load their picture through Picasso and pass taps on only after the load succeeds, tracked
 * through each answer's clickEnable flag. The row kind is read when rows are created, so setType
 * should be called before the list is set or refreshed.
 */
package adapter

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.vellavel.R
import kotlinx.android.synthetic.main.row_answer_image.view.*
import kotlinx.android.synthetic.main.row_answer_text.view.*
import model.Answer

class AnswersAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var onAnswerActionListener: ((Answer) -> Unit)? = null

    private var items: MutableList<Answer?> = mutableListOf<Answer?>()
    /**
     * Holds the row kind used for every position; it starts as the text value and changes only
     * through setType.
     */
    private var TYPE_DEFAULT = 1
    private val TYPE_TEXT = 1
    private val TYPE_IMAGE = 2

    fun setOnAnswerActionListener(listener: ((Answer) -> Unit)) {
        onAnswerActionListener = listener
    }

    /**
     * Position is not consulted, so all rows share one view type and a list is never mixed.
     */
    override fun getItemViewType(position: Int): Int {
        return if (TYPE_DEFAULT == TYPE_TEXT) {
            TYPE_TEXT
        } else {
            TYPE_IMAGE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than the text or image value gets the load-more row.
        val holder: RecyclerView.ViewHolder = if (viewType == TYPE_TEXT) TextViewHolder(LayoutInflater.from(context).inflate(R.layout.row_answer_text, parent, false)) else if (viewType == TYPE_IMAGE) ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.row_answer_image, parent, false)) else LoadMoreViewHolder(LayoutInflater.from(context).inflate(R.layout.row_loadmore, parent, false))

        return holder
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TextViewHolder) {
            val answer = items.get(position)
            holder.itemView.txtAnswer.text = answer?.description
            holder.itemView.linearAnswer.setOnClickListener({
                // Looks up the answer at the holder's current layoutPosition when tapped, so the
                // tap follows the row's present place rather than the position it was bound at.
                val answer = items.get(holder.layoutPosition)
                if (answer != null) {
                    onAnswerActionListener?.invoke(answer)
                }
            })
        } else if (holder is ImageViewHolder) {
            var answer = items.get(position)
            holder.itemView.progressBar.visibility = View.VISIBLE
            holder.itemView.Ivanswer.visibility = View.INVISIBLE
            // Taps stay disabled until Picasso reports success for this bind.
            answer?.clickEnable = false

            // The description is used as the image source, cropped to 400 by 400 pixels, with a
            // grey placeholder while loading and the image view as the request tag.
            Picasso.with(context)
                    .load(answer?.description)
                    .placeholder(R.drawable.grey)
                    .tag(holder.itemView.Ivanswer)
                    .resize(400, 400)
                    .centerCrop()
                    .into(holder.itemView.Ivanswer, object : Callback {
                        override fun onSuccess() {
                            holder.itemView.progressBar.visibility = View.GONE
                            holder.itemView.Ivanswer.visibility = View.VISIBLE
                            // Reads the loaded bitmap back from the view's drawable and sets it on
                            // the view again.
                            val image = (holder.itemView.Ivanswer.getDrawable()) as BitmapDrawable
                            val bm = image.bitmap
                            holder.itemView.Ivanswer.setImageBitmap(bm)
                            // The answer bound here, even if the list has been replaced since.
                            answer?.clickEnable = true
                        }

                        override fun onError() {
                            holder.itemView.progressBar.visibility = View.GONE
                            answer?.clickEnable = false
                        }
                    })
            holder.itemView.linearImageAnswer.setOnClickListener {

                val answer = items.get(holder.layoutPosition)

                if (answer != null) {
                    // clickEnable becomes true only in onSuccess; a null value makes the !! throw.
                    if (answer.clickEnable!!) {
                        onAnswerActionListener?.invoke(answer)
                    }
                }

            }

        }

    }

    /**
     * Any string other than "text" selects image rows. The adapter is not notified, so rows
     * already shown keep their type until the next notify.
     */
    fun setType(mType: String) {
        if (mType == "text") {
            TYPE_DEFAULT = TYPE_TEXT
        } else {
            TYPE_DEFAULT = TYPE_IMAGE
        }
    }

    fun setList(newList: List<Answer?>) {
        items = newList.toMutableList()
        notifyDataSetChanged()
    }


    /**
     * With canLoadMore true, three answers become four items, the last one null; both click
     * handlers skip null answers, so taps on it do nothing.
     */
    fun setList(newList: List<Answer?>, canLoadMore: Boolean = false, shouldNotifyDataSetChanged: Boolean = true) {
        items = newList.toMutableList()
        if (canLoadMore) {
            items.add(null)
        }
        // Passing false leaves the refresh to the caller.
        if (shouldNotifyDataSetChanged) {
            notifyDataSetChanged()
        }
    }

    fun removeNullableObject() {
        // Removes only the first null entry and then redraws the whole list.
        items.remove(null)
        notifyDataSetChanged()
    }

    /**
     * Text view holder for answer

     */
    inner class TextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Image view holder for answer

     */
    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * LoadMore view holder for answer
     */
    class LoadMoreViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    }
}
