/*
 * Displays streams as rows with a name and a Picasso-loaded logo, and reports taps to a single
 * callback. setList replaces the backing list and redraws every row. onBindViewHolder fills each
 * row and attaches a click handler that looks the stream up again when tapped.
 */
package adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.vellavel.R

import model.Stream

class StreamsAdapter (private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>()
{

    private var onStreamActionListener: ((stream: Stream) -> Unit)? = null

    /**
     * Entries are nullable. A null entry gets no name text, and taps on it are ignored.
     */
    private var items = mutableListOf<Stream?>()

    fun setOnStreamActionListener(listener: (stream: Stream) -> Unit) {
        onStreamActionListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.row_stream, parent, false)
        return StreamViewHolder(view)
    }

    override fun getItemCount(): Int {
        return this.items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is StreamViewHolder -> {
                // Get the current stream
                val stream = this.items[position]

                // For example, "chill_out" becomes "Chill out": capitalize uppercases only the
                // first letter, and then underscores turn into spaces.
                holder.itemView.findViewById<TextView>(R.id.txtStreamName).text = stream?.name?.capitalize()?.replace("_", " ")

                holder.itemView.findViewById<LinearLayout>(R.id.linearStream).setOnClickListener {
                    // Notify the listener that a stream has been selected.
                    val stream = this.items[holder.layoutPosition]
                    if (stream != null) {
                        this.onStreamActionListener?.invoke(stream)
                    }
                }
                // The logo is center-cropped to 400 by 400, and the grey drawable shows until it
                // loads.
                Picasso.with(context).load(stream?.logo).placeholder(R.drawable.grey).resize(400,400).centerCrop().into(holder.itemView.findViewById<ImageView>(R.id.IvStreamIcon))
            }
        }
    }

    fun setList(newList: List<Stream>) {
        // A copy of newList is kept, so later changes to the caller's list do not reach the
        // adapter without another setList call.
        this.items = newList.toMutableList()
        this.notifyDataSetChanged()
    }

    inner class StreamViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
