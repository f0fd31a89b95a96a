precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D noiseTexture;
uniform float scale;
uniform float stepX;
uniform float stepY;
void main() {
    vec3 c = texture2D(inputImageTexture, textureCoordinate).rgb;
    float n = texture2D(noiseTexture, textureCoordinate / vec2(stepX * 256.0 + 1.0, stepY * 256.0 + 1.0)).r - 0.5;
    gl_FragColor = vec4(clamp(c + n * scale * 0.2, 0.0, 1.0), 1.0);
}
