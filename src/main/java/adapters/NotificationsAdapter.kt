/*
 * Binds a fixed list of notifications into rows built in code, each a horizontal LinearLayout
 * holding the text and a Delete button. Deleting and tapping are not handled here: each is passed
 * back to the caller through a callback, the id for a delete and the whole notification for a tap.
 */
package adapters

import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bazuwee.vpnsecurepro.data.models.Notification

class NotificationsAdapter(
    private val notifications: List<Notification>,
    private val onDelete: (Long) -> Unit,
    private val onRead: (Notification) -> Unit
) : RecyclerView.Adapter<NotificationsAdapter.Row>() {
    class Row(val text: TextView, val delete: Button) :
        RecyclerView.ViewHolder(LinearLayout(text.context).apply { addView(text); addView(delete) })

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Row(TextView(parent.context), Button(parent.context).apply { text = "Delete" })

    override fun getItemCount() = notifications.size

    override fun onBindViewHolder(holder: Row, position: Int) {
        val notification = notifications[position]
        holder.text.text = notification.text
        // Unread rows are bold and read ones normal; both cases set the style, because a recycled
        // row may still carry the previous item's style.
        holder.text.setTypeface(null, if (notification.read) Typeface.NORMAL else Typeface.BOLD)
        holder.delete.setOnClickListener { onDelete(notification.id) }
        holder.itemView.setOnClickListener { onRead(notification) }
    }
}
