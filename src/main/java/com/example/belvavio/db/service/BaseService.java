package com.example.belvavio.db.service;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * The common work of the table services over one greenDAO DAO: save, update, delete and read.
 */
public class BaseService<T, K> {
    private final AbstractDao<T, K> dao;

    @SuppressWarnings("unchecked")
    public BaseService(AbstractDao abstractDao) {
        this.dao = abstractDao;
    }

    /** Inserts the row, replacing one with the same key. */
    public void saveOrUpdate(T item) {
        dao.insertOrReplace(item);
    }

    public void saveOrUpdate(List<T> items) {
        dao.insertOrReplaceInTx(items);
    }

    public void update(T item) {
        dao.update(item);
    }

    public void deleteAll() {
        dao.deleteAll();
    }

    public T queryById(K key) {
        return dao.load(key);
    }

    public List<T> queryAll() {
        return dao.loadAll();
    }

    public QueryBuilder<T> queryBuilder() {
        return dao.queryBuilder();
    }
}
