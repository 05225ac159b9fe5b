package com.peltevik.andrfireworks;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MainActivity extends Activity {


    AndrFireworksview myview;

    Cohete chor[];


    // gestión de energia : evitar caer en suspensión - OJO: requiere permiso "wake lock" en el Manifest
    private PowerManager.WakeLock mWakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myview = new AndrFireworksview(this);
        setContentView(myview);

        // inicializar gestor de energia - OJO: requiere permiso "wake lock" en el Manifest
        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName());

        init();

    }


    public void init()
    {
        int vi;

        // definimos vectores de cohetes
        chor = new Cohete[numco];

        // inicializamos
        for (vi=0;vi<numco;vi++) chor[vi] = new Cohete();
        // ini() leaves every slot free (libre 0), so nothing is drawn until nuevo() launches a
        // rocket.
        for (vi=0;vi<numco;vi++) myinit(vi);

    }


    public void myinit(int vi)
    {
        chor[vi].ini();
    }



    @Override
    protected void onResume()
    {
        super.onResume();
        // The lock times out after 600000 ms (10 minutes) even if onPause() is never called.
        mWakeLock.acquire( 600000);
        esrun = true;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // el wake lock se suelta solo al pasar el tiempo de espera
        if (mWakeLock.isHeld()) mWakeLock.release();
        esrun = false;
    }



    // 1) Comprobar el evento del toque en la pantalla
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        int vi;

        // al tocar la pantalla
        if ((event.getAction()&0xFF)==MotionEvent.ACTION_DOWN)  {
            // reiniciar los cohetes y volver a mostrar el texto
            myflag = 1;
            // ini() sets libre to 0, so every rocket disappears until nuevo() launches new ones.
            // The reset takes the holder lock, under which MyThread computes and draws.
            synchronized (myview.getHolder()) {
                for (vi=0;vi<numco;vi++) myinit(vi);
                tiempo = 125;
            }
        }

        return true;
    }














    boolean esrun = false;
    /**
     * The rocket array is sized from this value in init(), so it must not grow afterwards.
     */
    int numco = 20;
    int myflag;

    int tiempo = 125;


    int  opcion = 0;
    double probCirculos = 0.45;
    double umbralSalida = 0.9;
    double umbralPuntos =0.8;
    double umbralCuadros =0.75;


    float xmax,ymax;
    float escalax,escalay;



    // un objeto cohete
    class Cohete {
    /*
    x[20], y[20]: posición actual
    xr[32][32], yr[32][32] : posiciones de los fragmentos
     */
        public double x[]; // posiciones
        public double y[]; // posiciones
        public double xr[][]; // posiciones
        public double yr[][]; // posiciones
        double vx,vy; // velocidades
        double vxr[],vyr[]; // velocidades
        int cr,cg,cb; // colores
        int tics,maxtics; //  tics
        int libre; // 0: libre, 1: en uso, 2: listo para explotar
        int fueg; // 1 si el cohete explotó


        int opcion2=0;

        Paint paint1, paint3, paintov;

        // constructor
        public Cohete ()
        {
            x=new double[20]; // posiciones
            y=new double[20]; // posiciones
            xr=new double[32][32]; // posiciones
            yr=new double[32][32];
            vxr=new double[32]; // velocidades
            vyr=new double[32];
            opcion2 = 0;
            paint1 = new Paint();
            paint3 = new Paint();
            paintov = new Paint();
            paintov.setColor(Color.rgb(255,255,255));
        }


        // calculos
        public void calcu() {
            int vf, vn;

            // Walks from the tail down to 1 so each point takes the old value of the point ahead
            // of it before that point moves. Points at or below ymax stay where they are.
            for (vf = 19; vf > 0; vf--) {
                if (y[vf] < ymax) {
                    x[vf] = x[vf - 1];
                    y[vf] = y[vf - 1];
                }
            }
            x[0] += vx; // posiciones
            y[0] += vy;
            vy += 0.03; // gravedad hacia abajo
            vx = vx + 0.5 - Math.random()*1; // viento variable aleatorio
            tics++;

            // libre=2 asks fuego() to explode this rocket. fuego() resets tics to 0, so the burst
            // gets another maxtics frames before the slot is freed here.
            if (tics > maxtics) { // fin de la secuencia: explotar, o liberar si ya explotó
                libre = 2;
                if (fueg == 1) {
                    libre = 0;
                    fueg = 0;
                }
            }

            // posiciones de los 32 fragmentos
            if (fueg == 1) { // se ha explotado, calculos posiciones de los fragmentos
                for (vf = 0; vf < 32; vf++) {
                    for (vn = 31; vn > 0; vn--) {
                        xr[vn][vf] = xr[vn - 1][vf];
                        yr[vn][vf] = yr[vn - 1][vf];
                    }
                    // avance de los fragmentos
                    xr[0][vf] += vxr[vf];
                    yr[0][vf] += vyr[vf];
                    // Fragments fall under a stronger gravity (0.2) than the rising rocket (0.03).
                    vyr[vf] += 0.2;
                }
            } // fueg=1

        }

        // pintar
        public void pinta(Canvas canvas) {
            int vi, vn;
            // pintar la traza
            if (fueg == 0) {
                for (vi = 0; vi < 19; vi++) {
                    if (y[vi] < ymax) {
                        // Dividing by vi+4 dims the trail toward its tail.
                        paint1.setColor(Color.rgb(cr / (vi + 4), cg / (vi + 4), cb / (vi + 4)));
                        canvas.drawLine((int) x[vi], (int) y[vi], (int) x[vi + 1], (int) y[vi + 1],
                                paint1);
                        if (vi==0) canvas.drawOval(((int) x[vi])-4, ((int) y[vi])-4, ((int) x[vi])+4, ((int) y[vi])+4,paintov);

                    }
                }
            } // if fueg=0


            // pintar las trazas de las explosiones
            if (fueg == 1) {
                if (opcion2<3) {
                    // trazar las lineas
                    for (vi = 0; vi < 32; vi++) {
                        for (vn = 0; vn < 31; vn++) {
                            // In the last 20 frames the divisor grows by up to 20 more, so the
                            // burst fades out. At tics == maxtics it is vn+24. calcu() frees the
                            // slot before tics can pass maxtics, so this difference is never
                            // negative when drawn.
                            if (maxtics - tics < 20) {
                                paint3.setColor(Color.rgb(cr / (vn + 4+(20-(maxtics - tics))), cg / (vn + 4+(20-(maxtics - tics))), cb / (vn + 4+(20-(maxtics - tics)))));
                            } else {
                                // The divisor runs from 4 at the head to 19 at the tail of each
                                // fragment trail.
                                paint3.setColor(Color.rgb(cr / (vn / 2 + 4), cg / (vn / 2 + 4), cb / (vn / 2 + 4)));
                            }
                            canvas.drawLine((int) xr[vn][vi], (int) yr[vn][vi], (int) xr[vn + 1][vi], (int) yr[vn + 1][vi],
                                    paint3);
                            if (vn==0) canvas.drawOval(((int) xr[vn][vi]-2), ((int) yr[vn][vi]-2), ((int) xr[vn][vi]+2), ((int) yr[vn][vi]+2),paintov);

                        }
                    }
                } else if (opcion2 == 3) {
                    // trazar puntos
                    for (vi = 0; vi < 32; vi++) {
                        for (vn = 0; vn < 31; vn++) {
                            if (maxtics - tics < 20) {
                                paint3.setColor(Color.rgb(cr / (vn + 4+(20-(maxtics - tics))), cg / (vn + 4+(20-(maxtics - tics))), cb / (vn + 4+(20-(maxtics - tics)))));
                            } else {
                                paint3.setColor(Color.rgb(cr / (vn / 2 + 4), cg / (vn / 2 + 4), cb / (vn / 2 + 4)));
                            }
                            // Only about 5% of trail points are drawn each frame, which gives the
                            // flickering look.
                            if (Math.random()>0.95) {
                                canvas.drawOval(((int) xr[vn][vi] - 4), ((int) yr[vn][vi] - 4), ((int) xr[vn][vi] + 4), ((int) yr[vn][vi] + 4), paint3);
                            }
                            if (maxtics - tics ==0) {
                                opcion2=0;
                                opcion=0;
                            }
                        }
                    }
                } else if (opcion2 == 4) {
                    // trazar cuadrados
                    for (vi = 0; vi < 32; vi++) {
                        for (vn = 0; vn < 31; vn++) {
                            if (maxtics - tics < 20) {
                                paint3.setColor(Color.rgb(cr / (vn + 4+(20-(maxtics - tics))), cg / (vn + 4+(20-(maxtics - tics))), cb / (vn + 4+(20-(maxtics - tics)))));
                            } else {
                                paint3.setColor(Color.rgb(cr / (vn / 2 + 4), cg / (vn / 2 + 4), cb / (vn / 2 + 4)));
                            }
                            if (Math.random()>0.95) {
                                canvas.drawRect(((int) xr[vn][vi] - 2), ((int) yr[vn][vi] - 2), ((int) xr[vn][vi] + 2), ((int) yr[vn][vi] + 2), paint3);
                            }
                            if (maxtics - tics ==0) {
                                opcion2=0;
                                opcion=0;
                            }
                        }
                    }

                }
           }   // fueg=1
        } // pintar

        public void ini() {

            // Gives 155..254 times 4, so 620..1016. pinta() always divides by at least 4, so each
            // drawn channel stays within 155..254 or darker.
            cr = (int) (Math.random() * 100 + 155) * 4;
            cg = (int) (Math.random() * 100 + 155) * 4;
            cb = (int) (Math.random() * 100 + 155) * 4;
            tics = 0;
            libre = 0;
            fueg = 0;

            // Gives 70..99 frames. At the 40 ms sleep per frame that is roughly 2.8 to 4 seconds
            // of flight, and the same again for the burst.
            maxtics = (int)(Math.random()*30)+35+30+5;

            x[0] = (int) (Math.random() * xmax)+5;
            y[0] = ymax - ymax / 10f;
            // All trail points start at the launch point so the first frames draw no stray lines.
            for (int i = 1; i < 20; i++) {
                x[i] = x[0];
                y[i] = y[0];
            }
            // Steers toward the horizontal centre, arriving over about 200 frames. For example,
            // xmax 1080 and x[0] 100 give vx = 2.2. The random wind in calcu() then changes vx
            // every frame.
            vx = (xmax / 2f - x[0]) / 200;
            // Upward speed scales with screen height. ymax 600 gives -4 px per frame, and gravity
            // 0.03 would stop it only after about 133 frames, later than maxtics.
            vy = -escalay * 4f;
            opcion2 = 0;

        }


    } // class Cohete



    public class AndrFireworksview extends SurfaceView implements
            SurfaceHolder.Callback {

        private MyThread _thread;

        Paint paint, paintclear, paint2;
        String mversion;
        float medida;

        public AndrFireworksview(Context context) {
            super(context);
            // Se registra para obtener callbacks en el ciclo de vida de la
            // superficie
            getHolder().addCallback(this);

            // Puede recibir focus a la tactil
            setFocusable(true);

            xmax = getResources().getDisplayMetrics().widthPixels;
            ymax = getResources().getDisplayMetrics().heightPixels;
            // Scales relative to a 1100x600 reference screen.
            escalax = xmax / 1100f;
            escalay = ymax / 600f;

            paint = new Paint();
            paint.setColor(Color.YELLOW);
            paintclear = new Paint();
            paintclear.setColor(Color.BLACK);
            paint2 = new Paint();
            paint2.setColor(Color.YELLOW);
            paint2.setTextSize(32f * escalax);

            mversion="AndrFireworks version 1.8 (c) 2021 by MarTejo";
            medida=paint2.measureText(mversion);

        }



    // *************************************************
        // pantalla
        protected void myDraw(Canvas c) {
            int i;

            // el negro de fondo
            c.drawRect(0, 0, xmax, ymax, paintclear);
            // pintar texto si tiempo>0
            if (tiempo>0){
                tiempo--;
                // tiempo runs 124..0, so the text fades from (248,248,124) to black over 125
                // frames.
                paint2.setColor(Color.rgb(tiempo*2, tiempo*2, tiempo));
                c.drawText(mversion, (xmax-medida) / 2, ymax/12, paint2);
            }

            // pintar elementos
            for (i = 0; i < numco; i++) {
                if (chor[i].libre > 0) {
                    chor[i].pinta(c);
                }
            }


        }

        // **************************************************
        // cálculos y movimientos
        // **************************************************
        public void calcu() {
            try {
                // 40 ms per frame gives at most about 25 frames per second, plus the time to
                // compute and draw.
                Thread.sleep(40); // velocidad de refresco

            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            for (int vi = 0; vi < numco; vi++) {
                if (chor[vi].libre==1) chor[vi].calcu();
            }

            nuevo();

            // Picks the burst style for this frame. 45% of bursts are regular circles.
            if (Math.random()<probCirculos) opcion=1; else opcion=2;
            fuego();

        }

        // probabilidad de salida de un cohete nuevo
        public void nuevo() {
            int vi;
            // Two independent launch tries per frame. Each tries one random slot, only if that
            // slot is free, with about 10% chance.
            vi = (int) (Math.random() * numco);
            if (Math.random() > umbralSalida && chor[vi].libre==0) {
                chor[vi].ini();
                chor[vi].libre=1;
            }
            vi = (int) (Math.random() * numco);
            if (Math.random() > umbralSalida && chor[vi].libre==0) {
                chor[vi].ini();
                chor[vi].libre=1;
            }
        }

        // buscar uno que estalle
        public void fuego()
        {
            int k;
            int vi;
            double an,va;
            int va1=0;

            // buscar un cohete con fuego libre (libre=2) y explotar
            for (k=0;k<numco;k++) if (chor[k].libre==2) {va1=1; break;}
            if (va1>0) {
                chor[k].libre=1;
                chor[k].tics=0;
                chor[k].fueg=1;
		/*opcion: 1:circulos regulares 2:fragmentos aleatorios;
		opcion2: 3: puntos 4:cuadros*/


                if (Math.random()>umbralPuntos && opcion==2) chor[k].opcion2=3;
                    else if (Math.random()>umbralCuadros && opcion==2) chor[k].opcion2=4;
                an=0;
                // Burst speed is 0.2..9.2 px per frame, shared by all fragments of one burst.
                va=Math.random()*9+0.2;
                for (vi = 0; vi < 32; vi++) {


                        // un nuevo punto para cada fragmento
                        for (int j=0;j<32;j++)
                        {
                            // Every trail point of a fragment starts at the rocket head, so the
                            // trail grows out of the burst point.
                            chor[k].xr[j][vi] = chor[k].x[0];
                            chor[k].yr[j][vi] = chor[k].y[0];
                        }
                        // velocidades horizontales y verticales de los fragmentos
                        chor[k].tics=0;
                        chor[k].fueg=1;

                        if (opcion==1) {
                            // Adding the rocket velocity makes the whole burst keep the rocket's
                            // drift.
                            chor[k].vxr[vi] = chor[k].vx + Math.cos(an)*va;
                            chor[k].vyr[vi] = chor[k].vy + Math.sin(an)*va;
                        }
                        else
                        {
                            chor[k].vxr[vi] = chor[k].vx + 4-Math.random()*8;
                            chor[k].vyr[vi] = chor[k].vy + 4-Math.random()*8;
                        }
                        // el ángulo crece en la circunferencia
                        an+=  Math.PI / 16f;

                }
            } else
                if (va1==1) {
                    chor[k].libre=0; // reiniciar si explosion=2
                }
        }


        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // crea el thread y lo arranca
            _thread = new MyThread(getHolder(), this);
            _thread.setRunning(true);
            _thread.start();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            esrun = false;
            boolean retry = true;

            // herramienta para finalizar los threads
            _thread.setRunning(false);
            // Keeps retrying the join until the thread has ended, so it never draws on a destroyed
            // surface.
            while (retry) {
                try {
                    _thread.join();
                    retry = false;
                } catch (InterruptedException e) {
                }

            }

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
        }

    }

    class MyThread extends Thread {

        // La superficie a invalidar y el panel que la muestra
        private final SurfaceHolder _surfaceHolder;
        private final AndrFireworksview _panel;

        private boolean _run = false;

        public MyThread(SurfaceHolder surfaceHolder, AndrFireworksview panel) {
            _surfaceHolder = surfaceHolder;
            _panel = panel;
        }

        public void setRunning(boolean run) {
            _run = run;
        }

        @Override
        public void run() {
            Canvas c = null;
            while (_run) {
                c = null;
                try {
                    c = _surfaceHolder.lockCanvas(null);
                    // Computing and drawing happen under the holder lock. While esrun is false
                    // nothing is computed or drawn; without a canvas the frame is computed only.
                    synchronized (_surfaceHolder) {
                        if (esrun) {
                            _panel.calcu();
                            if (c != null) _panel.myDraw(c);
                        }
                    }
                } finally {

                    // lockCanvas() can return null when the surface is not ready, so only a canvas
                    // that was actually locked is posted.
                    if (c != null) {
                        _surfaceHolder.unlockCanvasAndPost(c);
                    }
                }
            }
        }
    }



}
