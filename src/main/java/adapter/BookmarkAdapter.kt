/*
 * Shows bookmarked movies in a RecyclerView, with an optional trailing null entry that renders as
 * a load-more row, and supports text filtering. setList fills both the displayed list and the
 * unfiltered source. The filter builds a subset from that source and swaps it in as the displayed
 * list. Row taps and the share and delete icons pass the row's movie to callbacks registered
 * through the three setters.
 */
package adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import com.squareup.picasso.Picasso
import com.vellavel.R

import kotlinx.android.synthetic.main.row_bookmark.view.*

import model.Movie

class BookmarkAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
    private val TYPE_DEFAULT = 0
    private val TYPE_LOAD_MORE = 1
    private var onActionListener: ((Movie) -> Unit)? = null
    private var onMenuShareListener: ((Movie) -> Unit)? = null
    private var onMenuDeleteListener: ((Movie) -> Unit)? = null
    /**
     * items is what the RecyclerView shows and may end with a null load-more marker; initialItems
     * is the unfiltered source the filter searches; itemsFiltered holds the latest filter result.
     */
    private var items: MutableList<Movie?> = mutableListOf()
    private var itemsFiltered: List<Movie?> = mutableListOf()
    private var initialItems: List<Movie?> = mutableListOf()

    fun setOnActionListener(listener: (Movie) -> Unit) {
        onActionListener = listener
    }

    fun setOnShareListener(listener: (Movie) -> Unit) {
        onMenuShareListener = listener
    }

    fun setOnDeleteListener(listener: (Movie) -> Unit) {
        onMenuDeleteListener = listener
    }

    /**
     * A null entry, such as the marker appended by setList when canLoadMore is true, selects the
     * load-more layout; every other entry uses the bookmark row.
     */
    override fun getItemViewType(position: Int) = if (items[position] == null) TYPE_LOAD_MORE else TYPE_DEFAULT

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == TYPE_DEFAULT) {
            val view = LayoutInflater.from(context).inflate(R.layout.row_bookmark, parent, false)
            holder = BookmarkViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.row_loadmore, parent, false)
            holder = LoadMoreViewHolder(view)
        }
        return holder
    }

    override fun getItemCount() = items.size
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {

            is BookmarkViewHolder -> {

                val movie = items[position]

                // The listeners read holder.layoutPosition at click time instead of capturing
                // position, so they act on the row's current item; the null check skips the
                // callback if that position now holds the load-more marker.
                holder.itemView.linearRootBookmark.setOnClickListener {
                    if (items[holder.layoutPosition] != null) {
                        onActionListener?.invoke(items[holder.layoutPosition]!!)
                    }
                }
                holder.itemView.IvDelete.setOnClickListener {
                    if (items[holder.layoutPosition] != null) {
                        onMenuDeleteListener?.invoke(items[holder.layoutPosition]!!)
                    }
                }

                holder.itemView.IvShare.setOnClickListener {
                    if (items[holder.layoutPosition] != null) {
                        onMenuShareListener?.invoke(items[holder.layoutPosition]!!)
                    }
                }



                holder.itemView.txtMovieName.text = movie?.title
                holder.itemView.txtMovieMood.text = movie?.mood?.name
                // With runtime 120 and rated PG this reads "120 | PG".
                holder.itemView.txtMovieTimeRate.text = "${movie?.runtime} | ${movie?.rated}"
                // Drama and Comedy become "Drama | Comedy".
                holder.itemView.txtMovieGenre.text = movie?.genres?.joinToString(prefix = "", postfix = "", separator = " | ", transform = { it.name.toString() })



                // The yellow drawable shows while loading and the grey one if the poster fails;
                // the image is resized to the poster view.
                Picasso.with(context)
                        .load(movie?.poster)
                        .placeholder(R.drawable.yellow)
                        .error(R.drawable.grey)
                        .fit()
                        .into(holder.itemView.IvMoviePoster)

            }
            else -> {
            }
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * An empty query restores the whole source; otherwise titles match ignoring case,
             * while mood names must contain the query with exact case, so "star" finds "Star Wars"
             * but "happy" misses the mood "Happy".
             */
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                if (charSequence.isNullOrEmpty()) {
                    itemsFiltered = initialItems
                } else {
                    val filteredList: MutableList<Movie?> = mutableListOf()
                    for (item in initialItems) {
                        if (item?.title?.toLowerCase()?.contains(charSequence.toString().toLowerCase()) == true
                                || item?.mood?.name?.contains(charSequence) == true) {
                            filteredList.add(item)
                        }
                    }

                    itemsFiltered = filteredList
                }

                val filterResults = FilterResults()
                filterResults.values = itemsFiltered
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                // Only the displayed list is replaced, so a later empty query brings back every
                // source row.
                items = filterResults.values as MutableList<Movie?>
                notifyDataSetChanged()
            }
        }
    }

    fun setList(newList: List<Movie>) {
        items = newList.toMutableList()
        initialItems = items
        notifyDataSetChanged()
    }

    /**
     * With canLoadMore, three movies give four rows and the fourth shows the load-more layout;
     * passing false for shouldNotifyDataSetChanged leaves refreshing the view to the caller.
     */
    fun setList(newList: List<Movie>, canLoadMore: Boolean = false, shouldNotifyDataSetChanged: Boolean = true) {
        items = newList.toMutableList()
        // initialItems refers to the same list object as items, so the null appended next is also
        // in the filter source.
        initialItems = items
        if (canLoadMore) items.add(null)
        if (shouldNotifyDataSetChanged) notifyDataSetChanged()
    }

    fun removeNullableObject() {
        // Only the first null is removed, which is the trailing load-more marker added by setList;
        // it is removed from the unfiltered source as well, which keeps its other rows.
        items.remove(null)
        initialItems = initialItems - null
        notifyDataSetChanged()
    }

    inner class BookmarkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * onBindViewHolder binds nothing to this row.
     */
    class LoadMoreViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}
