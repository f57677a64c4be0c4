// Blurs along v_step like blur_my.frag, then cuts the alpha: below minThresh nothing, up to
// minInnerThresh the outer edge colour, up to maxInnerThresh the inner edge colour, which blends
// into the liquid's own colour by maxThresh, so drops, cells and bubble holes read as one surface.
#ifdef GL_ES
#define LOWP lowp
precision mediump float;
#else
#define LOWP
#endif
varying LOWP vec4 v_color;
varying vec2 v_texCoords;
varying vec2 v_step;
uniform sampler2D u_texture;
uniform float minThresh;
uniform float minInnerThresh;
uniform float maxInnerThresh;
uniform float maxThresh;
uniform vec4 midInnerColor;
uniform vec4 midOuterColor;

void main() {
  vec4 sum = texture2D(u_texture, v_texCoords) * 0.4026;
  sum += (texture2D(u_texture, v_texCoords - v_step) + texture2D(u_texture, v_texCoords + v_step)) * 0.2442;
  sum += (texture2D(u_texture, v_texCoords - 2.0 * v_step) + texture2D(u_texture, v_texCoords + 2.0 * v_step)) * 0.0545;
  vec4 color = midOuterColor * step(minThresh, sum.a);
  color = mix(color, midInnerColor, step(minInnerThresh, sum.a));
  color = mix(color, vec4(sum.rgb, 1.0), smoothstep(maxInnerThresh, maxThresh, sum.a));
  gl_FragColor = v_color * color;
}
