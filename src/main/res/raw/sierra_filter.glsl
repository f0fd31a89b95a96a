precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform sampler2D inputImageTexture3;
uniform sampler2D inputImageTexture4;
void main() {
    vec3 c = texture2D(inputImageTexture, textureCoordinate).rgb;
    float v = texture2D(inputImageTexture2, textureCoordinate).r;
    c = vec3(texture2D(inputImageTexture4, vec2(c.r, 0.5)).r, texture2D(inputImageTexture4, vec2(c.g, 0.5)).g, texture2D(inputImageTexture4, vec2(c.b, 0.5)).b);
    gl_FragColor = vec4(c * v, 1.0);
}
