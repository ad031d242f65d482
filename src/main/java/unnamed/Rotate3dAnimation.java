/*
 * Animates a view turning about the vertical axis through a given pivot while it moves along the
 * camera's depth axis. Each frame the angle is interpolated from fromDegrees to toDegrees, and the
 * Camera made in initialize converts angle and depth into the transformation matrix.
 */
package unnamed;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 三维旋转效果的动画
 */
public class Rotate3dAnimation extends Animation {
    public float fromDegrees;
    public float toDegrees;
    public float centerX;
    public float centerY;
    public float depth;
    public Camera camera;
    public boolean reverse;

    /**
     * @param fromDegrees 初始角度
     * @param toDegrees   旋转到的角度
     * @param centerX     x坐标
     * @param centerY     y坐标
     * @param depth       深度
     * @param reverse     true时深度随时间由0增加到depth，false则反之
     */
    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depth, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depth = depth;
        this.reverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // applyTransformation uses this camera, so initialize must run first.
        camera = new Camera();
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = this.fromDegrees;
        // Example: from 0 to 90 at time 0.5 gives 45 degrees.
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);

        final float centerX = this.centerX;
        final float centerY = this.centerY;
        final Camera camera = this.camera;

        final Matrix matrix = t.getMatrix();
        //3D旋转
        camera.save();
        if (reverse) {
            // Example with depth 300 at time 0.25: reverse gives 75, otherwise 225.
            camera.translate(0.0f, 0.0f, depth * interpolatedTime);
        } else {
            camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime));
        }
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        //调整位置
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
