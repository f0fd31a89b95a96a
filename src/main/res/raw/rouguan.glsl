precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec2 singleStepOffset;
uniform vec4 params;
void main() {
    vec3 c = texture2D(inputImageTexture, textureCoordinate).rgb;
    vec3 sum = c;
    sum += texture2D(inputImageTexture, textureCoordinate + vec2(singleStepOffset.x, 0.0)).rgb;
    sum += texture2D(inputImageTexture, textureCoordinate - vec2(singleStepOffset.x, 0.0)).rgb;
    sum += texture2D(inputImageTexture, textureCoordinate + vec2(0.0, singleStepOffset.y)).rgb;
    sum += texture2D(inputImageTexture, textureCoordinate - vec2(0.0, singleStepOffset.y)).rgb;
    vec3 smoothed = mix(c, sum / 5.0, params.z);
    gl_FragColor = vec4(clamp(smoothed + vec3(params.w - 0.35) * 0.3, 0.0, 1.0), 1.0);
}
