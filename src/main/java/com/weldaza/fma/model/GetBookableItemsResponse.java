package com.weldaza.fma.model;

import java.util.Comparator;
import java.util.List;

public class GetBookableItemsResponse extends BaseMindBodyResponse {
    List<ScheduleItem> scheduleItems;

	public List<ScheduleItem> getScheduleItems() {
		return scheduleItems;
	}

	public void setScheduleItems(List<ScheduleItem> scheduleItems) {
		this.scheduleItems = scheduleItems;
	}

	/**
	 * Get a comparator which sorts the {@link ScheduleItem} which contains the {@link ScheduleItem#getStartDateTime()} at the beginning of the list.
	 * @param nextComparator extra comparator which will be invoked when the 2 items have the same {@link ScheduleItem#getStartDateTime()} or both of them has not {@link ScheduleItem#getStartDateTime()}.
	 * @return A comparator which sorts the {@link ScheduleItem} which contains the {@link ScheduleItem#getStartDateTime()} at the beginning of the list.
	 */
	public static Comparator<ScheduleItem> getItemComparatorByDate(
		final Comparator<ScheduleItem> nextComparator) {
		return new Comparator<ScheduleItem>() {
			@Override
			public int compare(ScheduleItem lhs, ScheduleItem rhs) {
				if (lhs.getStartDateTime() == null 
					&& rhs.getStartDateTime() == null) {
					
					if (nextComparator != null) {
						return nextComparator.compare(lhs, rhs);
					}else {
						return 0;
					}
					
				}else if (lhs.getStartDateTime() == null
					&& rhs.getStartDateTime() != null) {
					return 1;
				}else if (lhs.getStartDateTime() != null
					&& rhs.getStartDateTime() == null) {
					return -1;
				}else {
					int result = lhs.getStartDateTime().compareTo(
						rhs.getStartDateTime());
					if (result == 0 && nextComparator != null) {
						result = nextComparator.compare(lhs, rhs);
					}
					return result;
				}
				
			}
		};
	}	
    
	/**
	 * Get a comparator which sorts the {@link ScheduleItem} which contains the {@link Staff} at the beginning of the list.
	 * @return A comparator which sorts the {@link ScheduleItem} which contains the {@link Staff} at the beginning of the list.
	 */
	public static Comparator<ScheduleItem> getItemComparatorByStaffName() {
		return new Comparator<ScheduleItem>() {
			@Override
			public int compare(ScheduleItem lhs, ScheduleItem rhs) {
				if (lhs == null && rhs == null) {
					return 0;
				}else if (lhs == null) {
					return 1;
				} else if (rhs == null) {
					return -1;
				}
				
				return Staff.getComparatorByName().compare(lhs.getStaff(), rhs.getStaff());
			}
		};
	}
	
	/**
	 * Get a comparator which sorts the {@link ScheduleItem} which contains the {@link ScheduleItem#getStartDateTime()} at the beginning of the list.
	 * When the 2 items have the same {@link ScheduleItem#getStartDateTime()} or both of them has not {@link ScheduleItem#getStartDateTime()},
	 * they will sorted by staff name.
	 * 
	 * @return A comparator which sorts the {@link ScheduleItem} which contains the {@link ScheduleItem#getStartDateTime()} at the beginning of the list.
	 * @see #getItemComparatorByDate(Comparator)
	 * @see #getItemComparatorByStaffName()
	 */
	public static Comparator<ScheduleItem> getItemComparatorByDateThenStaffName() {
		return getItemComparatorByDate(getItemComparatorByStaffName());
	}
	    
    @Override
	public String toString() {
		return "GetPurchasesResponse [ScheduleItems=" + scheduleItems + ", getStatus()=" + getStatus()
				+ ", getMessage()=" + getMessage() + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()="
				+ getResultCount() + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()="
				+ getTotalPageCount() + "]";
	}
}
