/*
 * Keeps an in-memory copy of the shelf categories read from CategoryDao, held both as a list and
 * as a SparseArray indexed by Id, and writes changes back through CategoryDao. Add, save, delete,
 * bulk delete and empty-category cleanup write to the store first and rebuild both structures from
 * it on success. Rename instead edits the cached item in place and then starts a shelf sync.
 * Status records the pending change: -1 for added, -2 for renamed, -3 for deleted. Rows with -3
 * stay in the store but are hidden by getVisibleCategories, while removeCategory drops a row from
 * memory and the store outright.
 */
package com.jaltelio.QDReader.component.bll.manager;

import android.util.SparseArray;

import com.jaltelio.QDReader.component.cache.CategoryDao;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.CategoryItem;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.db.ReaderDatabase;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类管理器
 *
 */
public class CategoryManager {

    /**
     * Rebuilt by every loadCategories call; it holds the same CategoryItem objects as the list.
     */
    private SparseArray<CategoryItem> categoriesById;
    private ArrayList<CategoryItem> categories;
    private static CategoryManager instance = null;

    /**
     * 获取单例实例
     */
    public static synchronized CategoryManager getInstance() {
        if (instance == null) {
            instance = new CategoryManager();
        }
        return instance;
    }

    /**
     * The first getInstance call reads categories from the store.
     */
    private CategoryManager() {
        loadCategories();
    }

    /**
     * 加载分类
     */
    private void loadCategories() {
        // The list and the index are both replaced on each load, so the index always matches the
        // latest list.
        categories = CategoryDao.getCategories();
        categoriesById = new SparseArray<CategoryItem>();
        for (int i = 0; i < categories.size(); i++) {
            CategoryItem category = categories.get(i);
            categoriesById.put(category.Id, category);
        }
    }

    /**
     * 重新加载分类
     */
    public void reload() {
        loadCategories();
    }

    /**
     * 获取分类
     *
     * @param categoryId 分类ID
     */
    public CategoryItem getCategoryById(int categoryId) {
        // Returns null for an unknown id, including deleted categories only if they were absent
        // from the last load.
        return categoriesById != null ? categoriesById.get(categoryId) : null;
    }

    /**
     * 通过起点分类Id获取分类
     */
    public CategoryItem getCategoryByQDCategoryId(int qdCategoryId) {
        // Scans every loaded category, deleted ones included, and returns the first match.
        for (int i = 0; i < categories.size(); i++) {
            CategoryItem item = categories.get(i);
            if (item.QDCategoryId == qdCategoryId) {
                return item;
            }
        }
        return null;
    }

    /**
     * 通过分类名称获取分类
     */
    public CategoryItem getCategoryByName(String categoryName) {
        // Searches visible categories only and compares names exactly; a null categoryName throws.
        ArrayList<CategoryItem> categories = getVisibleCategories();
        for (int i = 0; i < categories.size(); i++) {
            CategoryItem item = categories.get(i);
            if (categoryName.equals(item.Name)) {
                return item;
            }
        }
        return null;
    }

    /**
     * 获取所有分类
     */
    public ArrayList<CategoryItem> getCategories() {
        // Returns a new list holding the same item objects, so edits to an item also change the
        // cache.
        ArrayList<CategoryItem> result;
        if (categories == null) {
            result = new ArrayList<CategoryItem>();
        } else {
            result = new ArrayList<CategoryItem>();
            for (int i = 0; i < categories.size(); i++) {
                result.add(categories.get(i));
            }
        }
        return result;
    }

    /**
     * 获取所有可见的分类
     */
    public ArrayList<CategoryItem> getVisibleCategories() {
        ArrayList<CategoryItem> result;
        if (categories == null) {
            result = new ArrayList<CategoryItem>();
        } else {
            result = new ArrayList<CategoryItem>();
            for (int i = 0; i < categories.size(); i++) {
                CategoryItem categoryItem = categories.get(i);
                // Status -3 and lower are hidden; -2, -1 and non-negative values are visible.
                if (categoryItem.Status > -3) {
                    result.add(categoryItem);
                }
            }
        }
        return result;
    }

    /**
     * 添加分类
     *
     * @param categoryName 分类名称
     */
    public boolean addCategory(String categoryName) {
        boolean result = false;

        // Id is left unset. Status -1 marks the row as newly added, and getDeletedCategories will
        // include it.
        CategoryItem category = new CategoryItem();
        category.Name = categoryName;
        category.CreateTime = System.currentTimeMillis();
        category.QDUserId = QDUserManager.getInstance().getUserId();
        category.Status = -1;

        result = CategoryDao.insertCategory(category);
        if (result) {
            reload();
        }

        return result;
    }

    /**
     * 修改分类名称
     *
     * @param categoryId   分类ID
     * @param categoryName 分类名称
     */
    public boolean renameCategory(int categoryId, String categoryName) {
        CategoryItem category = getCategoryById(categoryId);
        if (category == null) {
            return false;
        }

        category.Name = categoryName;
        // -2 is set even when the category still carries -1 from being added.
        category.Status = -2;
        category.CreateTime = System.currentTimeMillis();
        boolean result = CategoryDao.updateCategory(category);

        if (result) {
            // On success there is no reload, because the cached item was already changed in place;
            // the rename goes to the server with the next shelf sync.
            BookShelfSyncManager.getInstance().syncAll(null);
        }

        return result;
    }

    /**
     * 保存所有分类
     */
    public boolean saveCategories(ArrayList<CategoryItem> categories) {

        // A null or empty list returns false without opening a transaction.
        if (categories == null || categories.size() == 0) {
            return false;
        }

        // Any failed insert or update returns false before setTransactionSuccessful; finally still
        // ends the transaction, and the cache is not reloaded.
        try {
            ReaderDatabase.getInstance().beginTransaction();
            for (int i = 0; i < categories.size(); i++) {
                CategoryItem category = categories.get(i);
                // Id 0 is treated as a new row to insert; any other Id is updated.
                if (category.Id == 0) {
                    if (!CategoryDao.insertCategory(category)) {
                        return false;
                    }
                } else {
                    if (!CategoryDao.updateCategory(category)) {
                        return false;
                    }
                }
            }
            ReaderDatabase.getInstance().setTransactionSuccessful();
        } catch (Exception e) {
            Logger.exception(e);
            return false;
        } finally {
            try {
                ReaderDatabase.getInstance().endTransaction();
            } catch (Exception e) {
                Logger.exception(e);
            }
        }

        reload();

        return true;
    }

    /**
     * 删除分类
     *
     * @param categoryId 分类ID
     */
    public boolean deleteCategory(int categoryId) {
        boolean result = false;
        // Books are moved to category 0 before the lookup, so they move even when the id is
        // unknown or already deleted.
        ArrayList<BookItem> books = BookShelfManager.getInstance().getBooksInCategory(categoryId);
        BookShelfManager.getInstance().moveBooksToCategory(books, 0);

        CategoryItem category = getCategoryById(categoryId);
        if (category == null) {
            return false;
        }
        // An already-deleted category returns true without another write or reload.
        if (category.Status == -3) {
            return true;
        }

        category.Status = -3;
        category.CreateTime = System.currentTimeMillis();
        result = CategoryDao.updateCategory(category);

        if (result) {
            reload();
        }
        return result;
    }

    /**
     * 删除分类
     *
     * @param categoryIds 分类ID
     */
    public boolean deleteCategories(List<Integer> categoryIds) {
        // Ends true when at least one update succeeds. An unknown id returns false at once,
        // leaving earlier updates written without a reload.
        boolean result = false;

        if (categoryIds != null) {
            for (Integer categoryId : categoryIds) {
                ArrayList<BookItem> books = BookShelfManager.getInstance().getBooksInCategory(categoryId);
                BookShelfManager.getInstance().moveBooksToCategory(books, 0);

                CategoryItem category = getCategoryById(categoryId);
                if (category == null) {
                    return false;
                }
                if (category.Status == -3) {
                    continue;
                }
                category.Status = -3;
                category.CreateTime = System.currentTimeMillis();
                result = CategoryDao.updateCategory(category) || result;
            }
        }


        if (result) {
            reload();
        }

        return result;
    }

    /**
     * 删除分类
     *
     * @param categoryId 分类Id
     */
    public boolean removeCategory(int categoryId) {
        // Unlike the delete methods, this removes the item from both cached structures and deletes
        // the row instead of marking Status -3.
        CategoryItem category = categoriesById.get(categoryId);
        if (category != null) {
            categories.remove(category);
            categoriesById.remove(categoryId);
        }
        return CategoryDao.deleteCategory(categoryId);
    }

    /**
     * 获取状态小于0（新增、修改或删除）的分类
     */
    public ArrayList<CategoryItem> getDeletedCategories() {
        // The local list shadows the field; it collects every category with Status -1, -2 or -3.
        ArrayList<CategoryItem> categories = new ArrayList<CategoryItem>();
        CategoryItem category;
        for (int i = 0; i < this.categories.size(); i++) {
            category = this.categories.get(i);
            if (category.Status < 0) {
                categories.add(category);
            }
        }
        return categories;
    }

    /**
     * 判断是否存在分类名称
     */
    public boolean containsCategoryName(String categoryName) {
        // Matches only visible categories, with an exact name comparison.
        boolean result = false;
        List<CategoryItem> categoryList = getVisibleCategories();
        CategoryItem category;
        for (int i = 0; i < categoryList.size(); i++) {
            category = categoryList.get(i);
            if (category != null && categoryName.equals(category.Name)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 清除空的分类
     */
    public boolean deleteEmptyCategories() {
        boolean result = false;
        if (categories != null) {
            // Every non-deleted category with no books is marked -3. The reload runs only after
            // the loop, so the list being iterated is not replaced mid-walk.
            for (CategoryItem mCategoryItem : categories) {
                if (BookShelfManager.getInstance().getBooksInCategory(mCategoryItem.Id).size() == 0
                        && mCategoryItem.Status != -3) {
                    mCategoryItem.Status = -3;
                    mCategoryItem.CreateTime = System.currentTimeMillis();
                    boolean isSuccess = CategoryDao.updateCategory(mCategoryItem);
                    if (isSuccess) {
                        result |= isSuccess;
                    }
                }
            }
        }
        if (result) {
            reload();
        }
        return result;
    }
}
