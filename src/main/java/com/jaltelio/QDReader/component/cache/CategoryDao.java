/*
 * Keeps category rows in the shared "category" table through the ReaderDatabase singleton, using
 * static methods that each run one self-contained statement. Reads and the bind step are scoped by
 * the current user id from QDUserManager. Update and delete address a row only by its Id, so any
 * user's row with that Id is affected.
 */
package com.jaltelio.QDReader.component.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.jaltelio.QDReader.component.entity.CategoryItem;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.db.ReaderDatabase;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;

public class CategoryDao {
    public static boolean insertCategory(CategoryItem categoryItem)
    {
        // Id is dropped from the values, so the insert never writes the item's own Id column.
        ContentValues cv = categoryItem.getContentValues();
        cv.remove("Id");
        // A negative row id counts as failure; zero or more is success.
        if (ReaderDatabase.getInstance().insert("category", null, cv) >= 0)
        {
            return true;
        }
        return false;
    }

    public static ArrayList<CategoryItem> getCategories()
    {
        ArrayList<CategoryItem> categoryItemList = new ArrayList<CategoryItem>();
        Cursor c = null;
        try
        {
            // The user id is concatenated into the filter, and rows come back in ascending
            // CreateTime order.
            c = ReaderDatabase.getInstance().query("category", null, "QDUserId" + "="
                            + QDUserManager.getInstance().getUserId(), null, null, null,
                    "CreateTime");

            while (c.moveToNext())
            {
                CategoryItem categoryItem = new CategoryItem(c);
                // A null or empty name is replaced by a fixed placeholder label in the returned
                // object only; the stored row keeps its empty name.
                if (categoryItem.Name == null || categoryItem.Name.length() == 0)
                    categoryItem.Name = "未命名";
                categoryItemList.add(categoryItem);
            }

        } catch (Exception ex)
        {
            // On any failure the list built so far is returned, possibly empty, never null.
            Logger.exception(ex);
        } finally
        {
            if (c != null)
                c.close();
        }
        return categoryItemList;
    }

    public static boolean updateCategory(CategoryItem categoryItem)
    {
        ContentValues cv = categoryItem.getContentValues();
        cv.remove("Id");
        // Returns false when no row has this Id; the Id itself is never rewritten because it was
        // removed from the values.
        if (ReaderDatabase.getInstance().update("category", cv, "Id" + "=" + categoryItem.Id, null) > 0)
        {
            return true;
        }
        return false;
    }

    // Assigns categories stored without a user (QDUserId 0) to the current user.
    public static boolean bindCategoriesToUser()
    {
        boolean result = true;
        try
        {
            // Only rows with QDUserId 0 change; rows owned by other users are left alone.
            String sql = "update " + "category" +
                    " set " + "QDUserId" + "=" + QDUserManager.getInstance().getUserId() +
                    " where " + "QDUserId" + "=" + "0";
            ReaderDatabase.getInstance().execSQL(sql);

        } catch (Exception ex)
        {
            Logger.exception(ex);
            result = false;
        }
        return result;
    }

    public static boolean deleteCategory(int cat)
    {
        // Returns false when no row had this Id.
        if (ReaderDatabase.getInstance().delete("category", "Id" + "=" + cat, null) > 0)
        {
            return true;
        }
        return false;
    }


}
