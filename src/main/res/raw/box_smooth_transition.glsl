// Reveals the frame from the centre outwards in a box with soft edges as "process" goes from 0 to 1.
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform highp float process;
void main()
{
    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);
    highp vec2 d = abs(textureCoordinate - vec2(0.5));
    highp float box = max(d.x, d.y) * 2.0;
    highp float p = clamp(process, 0.0, 1.0);
    highp float a = 1.0 - smoothstep(p - 0.1, p, box);
    gl_FragColor = vec4(color.rgb, color.a * a);
}
