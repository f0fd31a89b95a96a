precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
void main() {
    vec3 c = texture2D(inputImageTexture, textureCoordinate).rgb;
    float l = dot(c, vec3(0.299, 0.587, 0.114));
    gl_FragColor = vec4(vec3(texture2D(inputImageTexture2, vec2(l, 0.5)).r), 1.0);
}
