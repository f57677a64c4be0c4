// Blurs the liquid buffer along v_step (5 texels, Gaussian weights).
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

void main() {
  vec4 sum = texture2D(u_texture, v_texCoords) * 0.4026;
  sum += (texture2D(u_texture, v_texCoords - v_step) + texture2D(u_texture, v_texCoords + v_step)) * 0.2442;
  sum += (texture2D(u_texture, v_texCoords - 2.0 * v_step) + texture2D(u_texture, v_texCoords + 2.0 * v_step)) * 0.0545;
  gl_FragColor = v_color * sum;
}
