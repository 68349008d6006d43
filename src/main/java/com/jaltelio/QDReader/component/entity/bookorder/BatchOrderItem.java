/*
 * Holds one batch-purchase option, with the bought, total and price counts, a status and a type
 * that picks the batch size. initStatus derives the status from these counts, so callers must set
 * type, buyCounts and totalCounts before they call it.
 */
package com.jaltelio.QDReader.component.entity.bookorder;

public class BatchOrderItem {
    public int buyCounts = 0;
    public int totalCounts = 0;
    public int totalPrice = 0;
    public int status = -1;
    public int type;

    private final static int Type_Selected_Free=0;
    private final static int Type_Selected_Ordered_And_Free=1;
    private final static int Type_Selected_Twenty=20;
    private final static int Type_Selected_Hundred=100;
    private final static int Type_Selected_Left=999;

    /**
     * Sets status to 0 only when the option's condition holds, and otherwise leaves the current
     * value, which starts as -1. For example, type 20 with buyCounts 20 gives 0, and buyCounts 19
     * leaves -1. Type 999 needs any nonzero buyCounts, and any other type needs totalCounts above
     * 0.
     */
    public void initStatus()
    {
        if(type==Type_Selected_Twenty)
        {
            if(buyCounts==Type_Selected_Twenty)
            {
                status=Type_Selected_Free;
            }
        }
        else if(type==Type_Selected_Hundred)
        {
            if(buyCounts==Type_Selected_Hundred)
            {
                status=Type_Selected_Free;
            }
        }
        else if(type==Type_Selected_Left)
        {
            if(buyCounts!=0)
            {
                status = Type_Selected_Free;
            }
        }
        else
        {
            if(totalCounts>0)
            {
                status=Type_Selected_Free;
            }
        }
    }

}
