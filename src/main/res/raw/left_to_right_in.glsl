// Wipes the frame in from the left edge to the right as "process" goes from 0 to 1.
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform highp float process;
void main()
{
    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);
    highp float a = step(textureCoordinate.x, clamp(process, 0.0, 1.0));
    gl_FragColor = vec4(color.rgb, color.a * a);
}
