/*
 * Maps a row of the child table through xUtils column annotations, with id as the primary key.
 * Each child points to its parent through the parentId column, and getParent loads that Parent by
 * primary key through a DbManager the caller supplies; Parent.getChildren follows the same link
 * the other way.
 */
package com.renvevik.android.db;

import org.xutils.DbManager;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.ex.DbException;

@Table(name = "child")
public class Child {

    /**
     * Primary key column of the child table.
     */
    @Column(name = "id", isId = true)
    private int id;

    @Column(name = "name")
    private String name;

    @Column(name = "email")
    private String email;

    /**
     * Id of the owning Parent; getParent and Parent.getChildren both match on this value.
     */
    @Column(name = "parentId")
    private long parentId;

    private String willIgnore; // 这个属性不会存到数据库

    @Column(name = "text")
    private String text;

    // 使用findById获取
    public Parent getParent(DbManager db) throws DbException {
        // Looks up the Parent whose id equals parentId; a DbException from the query goes to the
        // caller.
        return db.findById(Parent.class, parentId);
    }

    /**
     * No-argument constructor, used when the database layer builds objects from rows.
     */
    public Child() {
    }
    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWillIgnore() {
        return willIgnore;
    }

    public void setWillIgnore(String willIgnore) {
        this.willIgnore = willIgnore;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        // Includes willIgnore even though that field is not stored.
        return "Child{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", parentId=" + parentId +
                ", willIgnore='" + willIgnore + '\'' +
                ", text='" + text + '\'' +
                '}';
    }
}
