precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform sampler2D inputImageTexture3;
void main() {
    vec3 c = texture2D(inputImageTexture, textureCoordinate).rgb;
    c = vec3(texture2D(inputImageTexture2, vec2(c.r, 0.5)).r, texture2D(inputImageTexture2, vec2(c.g, 0.5)).g, texture2D(inputImageTexture2, vec2(c.b, 0.5)).b);
    float v = texture2D(inputImageTexture3, textureCoordinate).r;
    gl_FragColor = vec4(c * v, 1.0);
}
