/*
 * Fixed-capacity jagged storage over a caller-supplied array of rows, each filled from the front
 * with a per-row count. add appends, and returns false when the row index is past the end or the
 * row is full. get gives null beyond a row's count.
 */
package com.jaldazo.healthcare.utils.auto_creating;

class LimitedForwardList<T>
{
	private T[][] content;
	private int[] length;
	
	public T[][] getContent()
	{
		return content;
	}
	
	public int getFullLength()
	{
		return content.length;
	}
	
	public Integer getRowLength(final int num)
	{
		if(num >= content.length)
			return null;
		
		return length[num];
	}
	
	public LimitedForwardList(T[][] destList)
	{
		this.content = destList;
		length = new int[destList.length];
	}
	
	public boolean add(final int destRowNum, final T item)
	{
		if(destRowNum < content.length && content[destRowNum].length != length[destRowNum])
		{
			content[destRowNum][length[destRowNum]++] = item;
			return true;
		}
		return false;
	}
	
	public T get(final int i, final int j)
	{
		if(i < content.length && length[i] > j) //hidden constraint - if [i]==null -> exception
			return content[i][j];
		return null;
	}
	
	public boolean set(final int i, final int j, final T item)
	{
		if(i < content.length && content[i].length > j)
		{
			content[i][j] = item;
			// Writing slot j sets the row's count to j+1, hiding any later entries from get and
			// letting add overwrite them.
			length[i] = j+1;
			return true;
		}
		return false;
	}
}
