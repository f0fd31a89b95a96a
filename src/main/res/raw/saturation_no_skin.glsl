precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D skinTexture;
uniform float saturation;
uniform float skinSaturation;
void main() {
    vec3 c = texture2D(inputImageTexture, textureCoordinate).rgb;
    float skin = texture2D(skinTexture, textureCoordinate).r;
    float l = dot(c, vec3(0.2125, 0.7154, 0.0721));
    float s = mix(saturation, skinSaturation, skin);
    gl_FragColor = vec4(mix(vec3(l), c, s), 1.0);
}
