/*
 * Default loader: getTitle returns the title field, and getUsageList ignores its argument and
 * returns one empty list.
 */
package com.vivo.power;

import java.util.ArrayList;
import java.util.List;

public class UsageLoaderBase{
    private final List<UsageEntry> usages = new ArrayList<UsageEntry>();
    public String title = "unkown";
	
	public String getTitle(){
		return title;
	}
    public List<UsageEntry> getUsageList(int ispackageInfor) {
        return usages;
    }

}
