/*
 * Maps a row of the parent table through xUtils annotations, with id as the primary key. When the
 * table is created, a unique index on the name and email pair is added, so a second row with the
 * same pair is rejected. getChildren queries the Child rows whose parentId equals this id.
 */
package com.renvevik.android.db;

import java.util.Date;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.ex.DbException;

@Table(name = "parent", onCreated = "CREATE UNIQUE INDEX index_name ON parent(name,email)")
public class Parent {
    /**
     * Public and without accessors, unlike the other columns; it is one half of the unique name
     * and email index.
     */
    @Column(name = "name")
    public String name;

    @Column(name = "id", isId = true)
    private int id;

    @Column(name = "email")
    private String email;

    @Column(name = "isAdmin")
    private boolean isAdmin;

    /**
     * Two date columns: time holds a java.util.Date, and date below holds a java.sql.Date.
     */
    @Column(name = "time")
    private Date time;

    @Column(name = "date")
    private java.sql.Date date;

    // 使用selector获取
    public List<Child> getChildren(DbManager db) throws DbException {
        // Selects every child row whose parentId matches this id, through a DbManager that comes
        // from the caller.
        return db.selector(Child.class).where("parentId", "=", id).findAll();
    }

    public Parent() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public java.sql.Date getDate() {
        return date;
    }

    public void setDate(java.sql.Date date) {
        this.date = date;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        return "Parent{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", isAdmin=" + isAdmin +
                ", time=" + time +
                ", date=" + date +
                '}';
    }
}
