/*
 * News entry kept in the news_list table. It is created either from real content or as a typed
 * placeholder flagged by isFake. Its list id comes from newsId, which is separate from Room's
 * generated row key.
 */
package com.veltalix.demorestaurant.data.model.shop

import com.veltalix.demorestaurant.data.model.base.IHasId
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "news_list")
class News() : IHasId {

    override fun getUniqueId(): String {
        return this.newsId
    }

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "uid")
    var id: Long = 0

    /**
     * Stored in the column id while the generated key uses uid, so the server id and the row key
     * stay distinct.
     */
    @ColumnInfo(name = "id")
    var newsId: String = ""
    var timestamp: String = ""
    var title: String = ""
    var logo: String = ""
    var text: String = ""

    /**
     * Stays fake_news unless the placeholder constructor sets another type; the content
     * constructor leaves it unchanged.
     */
    var type: String = "fake_news"

    var sort: Int = 0

    var isFake: Boolean = false

    /**
     * Placeholder form: newsId, title, text and the other content fields keep their defaults.
     */
    constructor(isFake:Boolean, type: String): this(){
        this.type=type
        this.isFake = isFake
    }

    constructor(newsId: String, date: String, title: String, text: String, logo: String, sort: Int) : this() {
        this.newsId = newsId
        this.timestamp = date
        this.title = title
        this.text = text
        this.logo = logo
        this.sort = sort
    }

    override fun toString(): String {
        return "News(newsId='" +
                newsId +
                "', timestamp='" +
                timestamp +
                "', title='" +
                title +
                "', logo='" +
                logo +
                "', text='" +
                text +
                "', type='" +
                type +
                "', isFake=" +
                isFake +
                ", sort=" +
                sort +
                ")"
    }
}
