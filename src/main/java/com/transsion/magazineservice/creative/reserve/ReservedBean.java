/*
 * Legacy holder for reserved wallpaper ids grouped by source, parsed from JSON by fastjson in
 * CreativeReserveUtil.getReservedIds. The no-argument constructor and setter are what let the
 * parser fill it.
 */
package com.transsion.magazineservice.creative.reserve;

import java.util.HashMap;
import java.util.List;

public class ReservedBean
{
    private HashMap<String, List<String>> ids;

    public ReservedBean()
    {
    }

    public ReservedBean(HashMap<String, List<String>> ids)
    {
        this.ids = ids;
    }

    public HashMap<String, List<String>> getIds()
    {
        return ids;
    }

    public void setIds(HashMap<String, List<String>> ids)
    {
        this.ids = ids;
    }

}
