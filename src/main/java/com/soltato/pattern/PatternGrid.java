/*
 * Keeps a rows-by-columns set of PatternCell objects with a parallel boolean array that records
 * marked cells. Static helpers look up Android resources by name at run time, using
 * Resources.getIdentifier in the caller's package. The styleable helpers read R$styleable fields
 * by reflection, trying the app package first and then two fixed class names. The activities find
 * every layout, view, string and style through these lookups, so the names must exist as resources
 * in the app package.
 */
package com.soltato.pattern;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.Arrays;

public class PatternGrid {
	private int rows;
	private int size;

	private PatternCell[][] cells;
	private boolean[][] marked;
	
	/**
	 * Each cell object is created once here, and getCell returns those same instances; size is
	 * rows times cols, so 3 by 3 gives 9.
	 */
	public PatternGrid(int rows, int cols) {
		PatternGrid.checkBounds(rows,cols);
		this.rows = rows;
		this.size = rows * cols;
		this.marked = new boolean[rows][cols];
		this.cells = new PatternCell[rows][cols];
		

		
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				cells[row][col] = new PatternCell(row, col);
			}
			
			Arrays.fill(marked[row], false);	
		}
	}
	
	/**
	 * No bounds check is made; an index outside the grid throws ArrayIndexOutOfBoundsException.
	 */
	public final synchronized PatternCell getCell(int row, int column) {
		return cells[row][column];
	}

	public final int getSize() {
		return this.size;
	}

	public final void markCell(PatternCell cell, boolean animate) {
		
		int row = cell.getRow();
		int column = cell.getColumn();

		marked[row][column] = true;
	}

	/**
	 * Only the row count is stored, so each row array is filled to its own length.
	 */
	public final void clearMarks() {
		for(int i = 0; i < rows; i++) {
			Arrays.fill(this.marked[i], false);
		}
	}

	public final boolean isMarkedAt(int row, int col) {
		return marked[row][col];
	}
	
	public final boolean isMarked(PatternCell cell) {
		int row = cell.getRow();
		int column = cell.getColumn();
		return marked[row][column];
	}
	
	
	/**
	 * Id resource 의 ID 를 리턴
	 * @param context 리소스 패키지를 찾기 위한 액티비티 콘텍스트
	 * @param name 리소스명
	 */
	public static int getIdResource(Context context, String name) {
		return getResourceId(context, "id/" + name);
	}
	
	/**
	 * Layout resource 의 ID 를 리턴
	 * @param context 리소스 패키지를 찾기 위한 액티비티 콘텍스트
	 * @param name 리소스명
	 */
	public static int getLayoutResource(Context context, String name) {
		return getResourceId(context, "layout/" + name);
	}
	
	/**			
	 * Drawable resource 의 ID 를 리턴 
	 * @param context 리소스 패키지를 찾기 위한 액티비티 콘텍스트
	 * @param name 리소스명
	 */
	public static int getDrawableResource(Context context, String name) {
		return getResourceId(context, "drawable/" + name);
	}
	
	/**
	 * String resource 의 ID 를 리턴
	 * @param context 리소스 패키지를 찾기 위한 액티비티 콘텍스트
	 * @param name 리소스명
	 */
	public static int getStringResource(Context context, String name) {
		return getResourceId(context, "string/" + name);
	}
	
	public static int getStyleResource(Context context, String name) {
		return getResourceId(context, "style/" + name);
	}
	
	/**
	 * getIdentifier takes "type/name" with a null type and returns 0 when nothing matches, so a
	 * missing resource reaches the caller as id 0.
	 */
	private static int getResourceId(Context context, String resourceName) {
		return context.getResources().getIdentifier(resourceName, null, context.getPackageName());
	}
	
	/**
	 * Returns the field's int array when found. The result is null when no R$styleable class
	 * loads, when no field has that name, or on any Throwable, and an empty array when the field
	 * is found but cannot be read.
	 */
	public static int[] getStyleableArray(Context context, String name) {
		int[] ref = null;
		
		try {
			Field[] fields = null;
			
			try {
				fields = Class.forName(context.getPackageName() + ".R$styleable").getFields();
			}
			catch(Exception e) {
				try {
					fields = Class.forName("com.soltato.pattern.R$styleable").getFields();
					
				}
				catch(Exception e1) {
					try {
						fields = Class.forName("com.dream.magic.fido.one.R$styleable").getFields();
						
					}
					catch(Exception e2) {
						return ref;
					}
				}				
			}

			  
			for (Field field : fields) {
				if (field.getName().equals(name)) {
					ref = new int[0];
					
					try {
						ref = (int[]) field.get(null);					
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
		return ref;
	}
	
	/**
	 * Returns 0 without throwing when no R$styleable class loads. Throws when a class loads but no
	 * field has that name, or when reading the field fails.
	 */
	public static int getStyleableIndex(Context context, String name) throws Exception {
		int ref = 0;
		boolean result = false;

		try {
			Field[] fields = null;
			try {
				fields = Class.forName(context.getPackageName() + ".R$styleable").getFields();
			}
			catch(Exception e) {
				try {
					fields = Class.forName("com.soltato.pattern.R$styleable").getFields();
					
				}
				catch(Exception e1) {
					try {
						fields = Class.forName("com.dream.magic.fido.one.R$styleable").getFields();						
					}
					catch(Exception e2) {
						return ref;
					}
				}				
			}
			
			for (Field field : fields) {
				if (field.getName().equals(name)) {
					ref = (Integer) field.get(null);
					result = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(result == false) throw new Exception("No Index in Styleable. Wrong R.Styleable.");
		else return ref;
	}
	
	
	/**
	 * Only negative values are rejected; zero passes.
	 */
	public static void checkBounds(int rows, int cols)  {
		if (rows < 0) {
			throw new IllegalArgumentException("row must be in range 0-" + (rows - 1));
		}

		if (cols < 0) {
			throw new IllegalArgumentException("column must be in range 0-"	+ (cols - 1));		
		}

	}
}
