/*
 * Contract for reading, paging and writing IxraRen rows: list reads, a paging factory keyed by
 * module id, and batch writes that return row ids or counts.
 */
package app.ixraren;

import app.ixraren.model.IxraRen;

import java.util.ArrayList;
import java.util.List;

public interface PostDao {

    ArrayList<IxraRen> getAll();

    ArrayList<IxraRen> getAllSorted();

    void deleteByModuleId(int muvModuleId);

    PostDataSourceFactory getPostsByModule(int muvModuleId);

    List<Long> insertAll(List<IxraRen> ixraRen);

    int update(List<IxraRen> muvPosts);

    int delete(List<IxraRen> muvPosts);

}
