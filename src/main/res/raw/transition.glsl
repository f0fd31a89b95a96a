// Moves and scales the quad from (startX, startY, startScale) to (endX, endY, endScale) as "process"
// goes from 0 to 1, eased by "decelerate" or "accelerate" when set.
attribute vec4 position;
attribute vec4 inputTextureCoordinate;
uniform mat4 vMatrix;
uniform float process;
uniform float startScale;
uniform float endScale;
uniform float startX;
uniform float endX;
uniform float startY;
uniform float endY;
uniform float decelerate;
uniform float accelerate;
varying vec2 textureCoordinate;
void main()
{
    float p = clamp(process, 0.0, 1.0);
    if (decelerate > 0.0) {
        p = 1.0 - pow(1.0 - p, 2.0 * decelerate);
    } else if (accelerate > 0.0) {
        p = pow(p, 2.0 * accelerate);
    }
    float scale = mix(startScale, endScale, p);
    vec2 offset = vec2(mix(startX, endX, p), mix(startY, endY, p));
    gl_Position = vMatrix * vec4(position.xy * scale + offset, position.zw);
    textureCoordinate = inputTextureCoordinate.xy;
}
