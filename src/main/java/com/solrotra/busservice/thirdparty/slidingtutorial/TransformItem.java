/*
 * Immutable value made through create; PageFragment.transformPage reads its package-private
 * getters and multiplies the page offset by the coefficient and by the direction's sign.
 */
package com.solrotra.busservice.thirdparty.slidingtutorial;

/**
 * 引导页里随翻页平移的一个视图：视图 id、平移方向、平移系数（相对页宽）
 */
public class TransformItem {

    public enum Direction {
        LEFT_TO_RIGHT(1), RIGHT_TO_LEFT(-1);

        /**
         * Multiplier for the shift: 1 keeps the sign of the page offset and -1 flips it.
         */
        final int sign;

        Direction(int sign) {
            this.sign = sign;
        }
    }

    private final int viewResId;
    private final Direction direction;
    private final float shiftCoefficient;

    private TransformItem(int viewResId, Direction direction, float shiftCoefficient) {
        this.viewResId = viewResId;
        this.direction = direction;
        this.shiftCoefficient = shiftCoefficient;
    }

    public static TransformItem create(int viewResId, Direction direction, float shiftCoefficient) {
        return new TransformItem(viewResId, direction, shiftCoefficient);
    }

    int getViewResId() {
        return viewResId;
    }

    Direction getDirection() {
        return direction;
    }

    float getShiftCoefficient() {
        return shiftCoefficient;
    }
}
