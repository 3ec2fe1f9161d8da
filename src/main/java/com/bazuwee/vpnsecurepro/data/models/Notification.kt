/*
 * Keeps notifications in a single SQLite table, opening the readable or writable database per
 * call; read and seen are stored as integer flags that start at 0.
 */
package com.bazuwee.vpnsecurepro.data.models

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

data class Notification(val id: Long, val text: String, val read: Boolean, val seen: Boolean)

class NotificationStore(context: Context) : SQLiteOpenHelper(context, "notifications.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) =
        db.execSQL("CREATE TABLE notifications (id INTEGER PRIMARY KEY, text TEXT, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0)")

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun getNotifications(): List<Notification> = readableDatabase.rawQuery("SELECT * FROM notifications", null).use {
        val notifications = ArrayList<Notification>()
        // Columns are read by position, so this relies on SELECT * returning id, text, read and
        // seen in the CREATE TABLE order; any flag value other than 1 counts as false.
        while (it.moveToNext()) notifications.add(Notification(it.getLong(0), it.getString(1), it.getInt(2) == 1, it.getInt(3) == 1))
        notifications
    }

    fun markAsRead(notification: Notification) =
        writableDatabase.execSQL("UPDATE notifications SET read = 1 WHERE id = ?", arrayOf(notification.id))

    fun markAllAsSeen() = writableDatabase.execSQL("UPDATE notifications SET seen = 1")

    fun delete(id: Long) = writableDatabase.execSQL("DELETE FROM notifications WHERE id = ?", arrayOf(id))
}
