/*
 * Orders group items by ascending priority, treating any exception during comparison as a tie.
 */
package com.renlario.childrenpalace.app.op;

import com.renlario.childrenpalace.app.vo.HomeGroupVo;

import java.util.Comparator;

public class GroupComparator implements Comparator<HomeGroupVo>{

	@Override
	public int compare(HomeGroupVo lhs, HomeGroupVo rhs) {
		int index = 0;
		// A null argument throws inside the try, so that pair compares as equal instead of
		// aborting the sort.
		try{
			if(lhs.getPriority() < rhs.getPriority()){
				index = -1;
			}else if(lhs.getPriority() > rhs.getPriority()){
				index = 1;
			}
		}catch(Exception e){}
		return index;
	}

}
