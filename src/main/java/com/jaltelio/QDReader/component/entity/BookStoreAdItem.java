/*
 * Holds one store ad slot as Java-serialisable public fields; getCmfuCode derives a tracking code
 * from positionMark and ActionUrl.
 */
package com.jaltelio.QDReader.component.entity;

import java.io.Serializable;

public class BookStoreAdItem implements Serializable {
    public long Id;
    public int SiteId;
    public int Pos;
    public String ImageUrl;
    public String ActionText;
    public String ActionUrl;
    public String StatId;
    protected String positionMark;
    protected String cmfuCode;

    public long BookId;
    public long TopicId;
    public int FrontType;
    public int Type;


    /**
     * When positionMark contains "hongbao_square" and ActionUrl is set, the URL decides the code.
     * "HongBaoSquare/BookTop" gives qd_C135, "HongBaoSquare/RichTop" gives qd_C136, and any other
     * URL gives qd_C137. The result is stored, so in every other case the last stored value, null
     * at first, is returned.
     */
    public String getCmfuCode() {
        if (null != positionMark && positionMark.contains("hongbao_square")) {
            if (ActionUrl != null) {
                if (ActionUrl.contains("HongBaoSquare/BookTop")) {
                    cmfuCode = "qd_C135";
                } else if (ActionUrl.contains("HongBaoSquare/RichTop")) {
                    cmfuCode = "qd_C136";
                } else {
                    cmfuCode = "qd_C137";
                }
            }

        }
        return cmfuCode;
    }
}
