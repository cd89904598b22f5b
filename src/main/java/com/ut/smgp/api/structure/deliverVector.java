/*
 * Grow-only list of deliverStruct entries: add appends non-null items to an array that is enlarged
 * on demand, size and get read them back by position, and clear drops everything by starting over
 * with ten empty slots.
 */
package com.ut.smgp.api.structure;

/**
 * 缓存deliver的队列
 */
public class deliverVector {
	/**
	 * deliver消息实体
	 */
	private deliverStruct data[];
	/**
	 * 上传消息记录数量
	 */
	private int count ;
	// 创建一个空的 Vector
	public deliverVector() {
		this(10);
	}
	// 创建一个包含指定初始容量的空 Vector
	public deliverVector( int initialSize ) {
		data = new deliverStruct[initialSize];
	}
	// 把元素添加到 Vector 的结尾
	public void add( deliverStruct o ) {
		if (o == null)
			return;
		ensureCapacity( count + 1 );
    data[count++] = o;
    
	}
	
	//确认容量
  private void ensureCapacity( int minCapacity ) {
    int oldCapacity = data.length;
    if ( minCapacity > oldCapacity ) {
      deliverStruct oldData[] = data;
			// Growth multiplies rather than adds, so a full ten-slot array becomes 300 slots, and
			// only the first count entries are copied over.
			int newCapacity = oldCapacity * 30;
			data = new deliverStruct[newCapacity];
			System.arraycopy( oldData, 0, data, 0, count );
    }
  }
	// 清空 Vector，所有元素都被删除
	public void clear() {
		data = new deliverStruct[10];
		count = 0;
	}

	// 返回 Vector 中元素的数目
	public int size() {
		return count;
	}

	// 返回指定位置的元素
	public deliverStruct get( int i ) {
		// Valid positions are 0 to size() minus one.
		return data[ i ];
	}

}
