package com.brarelix.MobileAcceleration_V5.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Extending View is what allows its protected state sets to be referenced here and republished as
 * public constants.
 */
public class ViewState extends View {

	public static final int[] ENABLED_STATE_SET = View.ENABLED_STATE_SET;
	public static final int[] FOCUSED_STATE_SET = View.FOCUSED_STATE_SET;
	public static final int[] SELECTED_STATE_SET = View.SELECTED_STATE_SET;
	/**
	 * Read by reflection instead of directly; stays null if the field cannot be found or read.
	 */
	public static final int[] PRESSED_STATE_SET = (int[]) getStaticFieldValue(View.class, "PRESSED_STATE_SET");
	public static final int[] WINDOW_FOCUSED_STATE_SET = View.WINDOW_FOCUSED_STATE_SET;
	public static final int[] ENABLED_FOCUSED_STATE_SET = View.ENABLED_FOCUSED_STATE_SET;
	public static final int[] ENABLED_SELECTED_STATE_SET = View.ENABLED_SELECTED_STATE_SET;
	public static final int[] ENABLED_WINDOW_FOCUSED_STATE_SET = View.ENABLED_WINDOW_FOCUSED_STATE_SET;
	public static final int[] FOCUSED_SELECTED_STATE_SET = View.FOCUSED_SELECTED_STATE_SET;
	public static final int[] FOCUSED_WINDOW_FOCUSED_STATE_SET = View.FOCUSED_WINDOW_FOCUSED_STATE_SET;
	public static final int[] SELECTED_WINDOW_FOCUSED_STATE_SET = View.SELECTED_WINDOW_FOCUSED_STATE_SET;
	public static final int[] ENABLED_FOCUSED_SELECTED_STATE_SET = View.ENABLED_FOCUSED_SELECTED_STATE_SET;
	public static final int[] ENABLED_FOCUSED_WINDOW_FOCUSED_STATE_SET = View.ENABLED_FOCUSED_WINDOW_FOCUSED_STATE_SET;
	public static final int[] ENABLED_SELECTED_WINDOW_FOCUSED_STATE_SET = View.ENABLED_SELECTED_WINDOW_FOCUSED_STATE_SET;
	public static final int[] FOCUSED_SELECTED_WINDOW_FOCUSED_STATE_SET = View.FOCUSED_SELECTED_WINDOW_FOCUSED_STATE_SET;
	public static final int[] ENABLED_FOCUSED_SELECTED_WINDOW_FOCUSED_STATE_SET = View.ENABLED_FOCUSED_SELECTED_WINDOW_FOCUSED_STATE_SET;
	public static final int[] PRESSED_WINDOW_FOCUSED_STATE_SET = View.PRESSED_WINDOW_FOCUSED_STATE_SET;
	public static final int[] PRESSED_SELECTED_STATE_SET = View.PRESSED_SELECTED_STATE_SET;
	public static final int[] PRESSED_SELECTED_WINDOW_FOCUSED_STATE_SET = View.PRESSED_SELECTED_WINDOW_FOCUSED_STATE_SET;
	public static final int[] PRESSED_FOCUSED_STATE_SET = View.PRESSED_FOCUSED_STATE_SET;
	public static final int[] PRESSED_FOCUSED_WINDOW_FOCUSED_STATE_SET = View.PRESSED_FOCUSED_WINDOW_FOCUSED_STATE_SET;
	public static final int[] PRESSED_FOCUSED_SELECTED_STATE_SET = View.PRESSED_FOCUSED_SELECTED_STATE_SET;
	public static final int[] PRESSED_FOCUSED_SELECTED_WINDOW_FOCUSED_STATE_SET = View.PRESSED_FOCUSED_SELECTED_WINDOW_FOCUSED_STATE_SET;
	public static final int[] PRESSED_ENABLED_STATE_SET = View.PRESSED_ENABLED_STATE_SET;
	public static final int[] PRESSED_ENABLED_WINDOW_FOCUSED_STATE_SET = View.PRESSED_ENABLED_WINDOW_FOCUSED_STATE_SET;
	public static final int[] PRESSED_ENABLED_SELECTED_STATE_SET = View.PRESSED_ENABLED_SELECTED_STATE_SET;
	public static final int[] PRESSED_ENABLED_SELECTED_WINDOW_FOCUSED_STATE_SET = View.PRESSED_ENABLED_SELECTED_WINDOW_FOCUSED_STATE_SET;
	public static final int[] PRESSED_ENABLED_FOCUSED_STATE_SET = View.PRESSED_ENABLED_FOCUSED_STATE_SET;
	public static final int[] PRESSED_ENABLED_FOCUSED_WINDOW_FOCUSED_STATE_SET = View.PRESSED_ENABLED_FOCUSED_WINDOW_FOCUSED_STATE_SET;
	public static final int[] PRESSED_ENABLED_FOCUSED_SELECTED_STATE_SET = View.PRESSED_ENABLED_FOCUSED_SELECTED_STATE_SET;
	public static final int[] PRESSED_ENABLED_FOCUSED_SELECTED_WINDOW_FOCUSED_STATE_SET = View.PRESSED_ENABLED_FOCUSED_SELECTED_WINDOW_FOCUSED_STATE_SET;

	public ViewState(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ViewState(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewState(Context context) {
		super(context);
	}

	/**
	 * Gets the value of a static field by its class and a name.
	 * 
	 * @param classToInspect
	 *            the class declaring the field, or a subclass of it
	 * @param fieldName
	 *            in a String
	 * @return a value of the specified field or null
	 */
	public static final Object getStaticFieldValue(Class<?> classToInspect, String fieldName) {
		// See if we can get the fields
		Field field = getDeclaredField(classToInspect, fieldName);

		// Work out the fields value with a shed load of reflection
		Object temp = null;
		if (field != null) {
			makeAccessible(field);
			try {
				// For a static field the object argument is ignored, so passing the class works.
				temp = field.get(classToInspect);

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

		}

		return temp;
	}

	/**
	 * Gets access to a field that could be private. Will find field even if not
	 * declared directly in the class but one of its superclasses
	 */
	protected static Field getDeclaredField(Class<?> classToInspect, String fieldName) {
		// Walks up the hierarchy but stops before Object, so fields declared on Object are never
		// found.
		for (Class<?> classWalker = classToInspect; classWalker != Object.class; classWalker = classWalker
				.getSuperclass()) {
			try {
				// The first class declaring the name wins, so a subclass field hides a superclass
				// one.
				return classWalker.getDeclaredField(fieldName);
			} catch (NoSuchFieldException e) {
			}
		}
		// Null means no class in the chain declares the field; callers must handle it.
		return null;
	}

	/**
	 * Ensures given {@link Field} is accessible.
	 * 
	 * @param field
	 */
	protected static void makeAccessible(Field field) {
		// Only try to change if the field or its declaring class is not public
		if (!Modifier.isPublic(field.getModifiers())
				|| !Modifier.isPublic(field.getDeclaringClass().getModifiers())) {
			// Needed for private or protected fields; without it get() throws
			// IllegalAccessException.
			field.setAccessible(true);
		}
	}

}
