// Fades the frame from alpha "start" to alpha "end" as "process" goes from 0 to 1.
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform highp float process;
uniform highp float start;
uniform highp float end;
void main()
{
    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);
    gl_FragColor = vec4(color.rgb, color.a * mix(start, end, clamp(process, 0.0, 1.0)));
}
