package com.brarelix.MobileAcceleration_V5.tool;

public class MathEx {

	public static double calSlope(int x1, int y1, int x2, int y2) {
		return (double) (y2 - y1) / (x2 - x1);
	}

	public static double calIntercept(int x0, int y0, double k) {
		return (double) y0 - x0 * k;
	}

	public static int calYFromXOnLine(int x, double k, double b) {
		return (int) (k * x + b);
	}

	public static int calYFromXOnLine(int x1, int y1, int x2, int y2, int x) {
		return (int) ((double) ((y2 - y1) * x + (x2 - x1) * y1 - (y2 - y1) * x1) / (x2 - x1));
	}

	public static int[] calXBothOnLineAndCircle(int x0, int y0, int r, double k, double b) {
		double a = k * k + 1;
		double _b = 2 * k * (b - y0) - 2 * x0;
		double c = x0 * x0 + (b - y0) * (b - y0) - r * r;

		int[] result = new int[] { 0, 0 };
		result[0] = (int) ((-_b + Math.sqrt(_b * _b - 4 * a * c))/ (2*a));
		result[1] = (int) ((-_b - Math.sqrt(_b * _b - 4 * a * c))/ (2*a));

		return result;
	}

	public static int calXBothOnLineAndCircle(int x0, int y0, int r, int x1, int y1) {
		double k = MathEx.calSlope(x0, y0, x1, y1);
		double b = MathEx.calIntercept(x1, y1, k);
		int[] tempResult = MathEx.calXBothOnLineAndCircle(x0, y0, r, k, b);
		if (x1 > x0) {
			return Math.max(tempResult[0], tempResult[1]);
		} else {
			return Math.min(tempResult[0], tempResult[1]);
		}
	}

	public static int calXBallOnCircleAndAngle(int x0, int r, double angle) {
		return (int) Math.floor(x0 + r * Math.cos(angle * Math.PI / 180));
	}

	public static int calYBallOnCircleAndAngle(int y0, int r, double angle) {
		return (int) Math.floor(y0 + r * Math.sin(angle * Math.PI / 180));
	}

}
