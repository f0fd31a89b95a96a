precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTextureBase;
void main() {
    vec4 top = texture2D(inputImageTexture, textureCoordinate);
    vec4 base = texture2D(inputImageTextureBase, textureCoordinate);
    gl_FragColor = vec4(1.0 - (1.0 - top.rgb) * (1.0 - base.rgb), 1.0);
}
